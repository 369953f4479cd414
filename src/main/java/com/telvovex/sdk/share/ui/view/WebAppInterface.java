package com.telvovex.sdk.share.ui.view;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge of the SDK pages (named by the string nox_sdk). Calls arrive on a WebView
 * thread and are passed to the callback on the UI thread.
 */
public class WebAppInterface {
    private final Activity activity;
    private final NoticeCallback callback;

    public WebAppInterface(Activity activity, NoticeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private void post(Runnable runnable) {
        if (activity != null && callback != null) {
            activity.runOnUiThread(runnable);
        }
    }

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
