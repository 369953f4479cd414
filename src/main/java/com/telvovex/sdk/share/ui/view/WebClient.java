/*
 * Lets http and https addresses load in the WebView itself and sends any other address to the
 * system as an ACTION_VIEW intent in a new task. When no app can open it, the failure is logged,
 * and the WebView still does not load it.
 */
package com.telvovex.sdk.share.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovex.sdk.utils.Logger;

/**
 * Web pages stay in the SDK's WebView, so back walks their history. Other schemes (tel:, market:,
 * ...) are handed to the system.
 */
public class WebClient extends WebViewClient {
    private static final String TAG = WebClient.class.getName();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null address is also left for the WebView to handle.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The new-task flag is added because the WebView's Context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.debug(TAG, "no activity for " + url);
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
