/*
 * Turns WebView loading callbacks into NoticeListener events. failed marks an error within the
 * current load, so the finish that follows is not reported as success. stopped ends reporting:
 * once it is set, later starts, finishes and errors stay silent until setStopped(false) is called.
 */
package com.telvovex.sdk.share.ui.view;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovex.sdk.share.ui.listener.NoticeListener;

/**
 * Reports page loading to a NoticeListener. Loading is stopped once the page has finished or
 * failed, or the screen gave it up (setStopped/setCancelled); after that no more loading events
 * are sent. A link to another address is not followed here: it is reported as a redirect.
 */
public class NoticeWebViewClient extends WebViewClient {
    private NoticeListener listener;
    /**
     * Set by onPageFinished and onFailed. Only setStopped or setCancelled with false turns
     * reporting back on.
     */
    private boolean stopped;
    private boolean failed;

    public void setCallback(NoticeListener listener) {
        this.listener = listener;
    }

    public void setListener(NoticeListener listener) {
        setCallback(listener);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setCancelled(boolean cancelled) {
        setStopped(cancelled);
    }

    public boolean isStopped() {
        return stopped;
    }

    private boolean active() {
        return !stopped && listener != null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only failed is reset here; a stopped client stays silent even when a new load starts.
        failed = false;
        if (active()) {
            listener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // An error earlier in this load means onPageLoaded is never sent for it.
        if (active() && !failed) {
            listener.onPageLoaded();
        }
        stopped = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Redirects are reported even after stopped is set. Returning true keeps the WebView from
        // navigating away from the current page.
        if (listener != null) {
            listener.onRedirect("redirect", url);
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        onFailed(description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors in subresources, such as a missing image, are ignored; only an error in the main
        // document counts as a failure.
        if (request.isForMainFrame()) {
            onFailed(String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }

    private void onFailed(String msg, String url) {
        failed = true;
        if (active()) {
            listener.onPageFailed();
            listener.onLoadError(msg, url);
        }
        stopped = true;
    }
}
