package com.telvovex.sdk.share.ui.view;

/**
 * Page events sent by the web page through the JavaScript bridge (WebAppInterface). Each screen
 * implements the events it reacts to; the others do nothing.
 */
public interface NoticeCallback {

    /** 返回：网页历史后退，没有历史时关闭 */
    default void handleBack() {
    }

    default void onShare(String url, String feedId) {
    }

    default void onOpen(String url, String feedId) {
    }

    default void closeFragment() {
    }

    default void cancelFragment() {
    }

    default void onViewShown() {
    }

    default void onViewHidden() {
    }

    default void onNoticeSuccess(String json, String msg) {
    }

    default void onNoticeFail(String json, String msg) {
    }

    default void closePage() {
    }

    default void onWebStart() {
    }

    default void onWebFinish() {
    }

    default void onWebError() {
    }

    /** 公告页面可以显示 */
    default void onShow() {
    }

    /** 公告内容已就绪 */
    default void onContentReady() {
    }

    default void onClose() {
    }

    default void onFinish() {
    }

    default void onDismiss() {
    }

    default void onDismissRequest() {
    }
}
