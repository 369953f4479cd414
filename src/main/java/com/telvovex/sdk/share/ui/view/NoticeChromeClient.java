package com.telvovex.sdk.share.ui.view;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvovex.sdk.utils.Logger;

/**
 * Chrome client of the SDK pages: screens override onProgressChanged to drive their progress bar;
 * page console messages go to the SDK log.
 */
public class NoticeChromeClient extends WebChromeClient {
    private static final String TAG = NoticeChromeClient.class.getName();

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug(TAG, consoleMessage.message() + " @" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
        return true;
    }
}
