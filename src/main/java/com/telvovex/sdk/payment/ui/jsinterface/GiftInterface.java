package com.telvovex.sdk.payment.ui.jsinterface;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telvovex.sdk.payment.ui.view.GiftWebViewFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * The calls the gift web pages make (registered under the nox_gift name): copy a gift code, show a
 * detail page's title instead of the tabs, and close the gift page. They arrive off the main
 * thread and are run on it.
 */
public class GiftInterface {
    private NoxActivity activity;
    private GiftWebViewFragment view;

    public GiftInterface(NoxActivity activity) {
        this.activity = activity;
    }

    public void setView(GiftWebViewFragment view) {
        this.view = view;
    }

    @JavascriptInterface
    public void copy(final String code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("gift", code));
                Toast.makeText(activity, code, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void showTitle(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.showTitle(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.closePage();
                }
            }
        });
    }
}
