package com.telvovex.sdk.common.ui.listener;

/**
 * Answer of a confirm dialog; onClosed comes once the dialog is gone. Override what is needed.
 */
public abstract class DialogListener {

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onClosed() {
    }
}
