package com.telvovex.sdk.user.ui.model;

/**
 * Bind guide state: the alert text (HTML) and the extra handed on when the guide proceeds (the
 * callback waiting for the bind result).
 */
public class BindUserModel {

    private String alertMessage;

    private Object extra;

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
