package com.telvovex.sdk.common.ui.listener;

/**
 * How a choice dialog was left.
 */
public enum DialogResult {
    CANCEL,
    CONFIRM
}
