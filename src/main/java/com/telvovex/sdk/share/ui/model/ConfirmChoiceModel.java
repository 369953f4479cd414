/*
 * Plain holder of the three texts a confirm dialog shows; it performs no checks.
 */
package com.telvovex.sdk.share.ui.model;

/**
 * 确认选择框的标题和按钮文字；按钮文字为空时使用布局中的文字。
 */
public class ConfirmChoiceModel {
    /**
     * Null until set; no default title is provided here, and the same holds for both button texts.
     */
    private String title;
    private String cancelText;
    private String confirmText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }
}
