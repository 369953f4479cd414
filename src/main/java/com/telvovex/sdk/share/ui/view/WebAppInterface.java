/*
 * Receives page calls in @JavascriptInterface methods and forwards each one to a NoticeCallback
 * through post, with its arguments unchanged. post moves the call onto the Activity's UI thread.
 * When a WebView was given, post checks the WebView's current address against the stored page
 * address when the task runs, not when the call arrives. With the two-argument constructor there
 * is no WebView, so every call goes through. Nothing is sent when the Activity or the callback is
 * null.
 */
package com.telvovex.sdk.share.ui.view;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JavaScript bridge of the SDK pages (named by the string nox_sdk). Calls arrive on a WebView
 * thread and are passed to the callback on the UI thread. Given a WebView and the page it was
 * opened on, calls are passed only while the WebView shows a page of that page's origin.
 */
public class WebAppInterface {
    private final Activity activity;
    private final NoticeCallback callback;
    private final WebView webView;
    /**
     * Parsed once from pageUrl and null when none was given. In that case isPageOrigin is never
     * true, so a WebView given without a page address passes no calls.
     */
    private final Uri page;

    public WebAppInterface(Activity activity, NoticeCallback callback) {
        this(activity, callback, null, null);
    }

    public WebAppInterface(Activity activity, NoticeCallback callback, WebView webView, String pageUrl) {
        this.activity = activity;
        this.callback = callback;
        this.webView = webView;
        this.page = pageUrl == null ? null : Uri.parse(pageUrl);
    }

    /**
     * The origin check runs inside the UI-thread task because WebView methods such as getUrl
     * belong on the UI thread, and the page may have navigated before the task runs.
     */
    private void post(final Runnable runnable) {
        if (activity != null && callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView == null || isPageOrigin(webView.getUrl())) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /** True when url has the scheme, host and port of the page the WebView was opened on. */
    private boolean isPageOrigin(String url) {
        Uri uri = url == null || page == null ? null : Uri.parse(url);
        return uri != null && page.getScheme() != null && page.getScheme().equalsIgnoreCase(uri.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(uri.getHost())
                && page.getPort() == uri.getPort();
    }

    /**
     * Each bridge method only captures its arguments as finals inside a Runnable; whether the call
     * is forwarded is decided entirely in post.
     */
    @JavascriptInterface
    public void handleBack() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.handleBack();
            }
        });
    }

    @JavascriptInterface
    public void onShare(final String url, final String feedId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onShare(url, feedId);
            }
        });
    }

    @JavascriptInterface
    public void onOpen(final String url, final String feedId) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onOpen(url, feedId);
            }
        });
    }

    @JavascriptInterface
    public void closeFragment() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.closeFragment();
            }
        });
    }

    @JavascriptInterface
    public void cancelFragment() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.cancelFragment();
            }
        });
    }

    @JavascriptInterface
    public void onViewShown() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onViewShown();
            }
        });
    }

    @JavascriptInterface
    public void onViewHidden() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onViewHidden();
            }
        });
    }

    @JavascriptInterface
    public void onShow() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onShow();
            }
        });
    }

    @JavascriptInterface
    public void onContentReady() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onContentReady();
            }
        });
    }

    @JavascriptInterface
    public void onClose() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onClose();
            }
        });
    }

    @JavascriptInterface
    public void onFinish() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    @JavascriptInterface
    public void onDismiss() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onDismiss();
            }
        });
    }

    @JavascriptInterface
    public void onDismissRequest() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onDismissRequest();
            }
        });
    }
}
