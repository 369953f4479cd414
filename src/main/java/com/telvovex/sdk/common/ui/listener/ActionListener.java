package com.telvovex.sdk.common.ui.listener;

/**
 * Reacts to a user action on an SDK screen: the main action of a prompt (onAction), or a web page
 * being closed or cancelled (before and after it goes). Override what is needed.
 */
public abstract class ActionListener {

    public void onAction() {
    }

    public void onBeforeClose() {
    }

    public void onAfterClose() {
    }

    public void onBeforeCancel() {
    }

    public void onAfterCancel() {
    }
}
