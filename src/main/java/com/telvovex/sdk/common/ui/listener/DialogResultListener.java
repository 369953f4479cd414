package com.telvovex.sdk.common.ui.listener;

/**
 * Choice dialog events: the click, then the dismiss once the dialog's view is gone. Override what
 * is needed.
 */
public abstract class DialogResultListener {

    public void onCancelClick() {
    }

    public void onConfirmClick() {
    }

    public void onCancelDismiss() {
    }

    public void onConfirmDismiss() {
    }
}
