package com.telvovex.sdk.share.ui.listener;

/**
 * Loading events of a page, sent by NoticeWebViewClient. Each screen implements those it reacts
 * to; the others do nothing.
 */
public interface NoticeListener {

    default void onPageStarted() {
    }

    default void onPageLoaded() {
    }

    default void onPageFailed() {
    }

    /** 加载失败 */
    default void onLoadError(String msg, String url) {
    }

    /** 页面跳转到其他地址 */
    default void onRedirect(String msg, String url) {
    }
}
