/*
 * Holds the QR image and the text it encodes; QrHelper sets both together after a successful load.
 */
package com.telvovex.sdk.share.ui.model;

import android.graphics.Bitmap;

/**
 * 下载页面的二维码图片及其文本。
 */
public class QrPresenter {
    private String qrText;
    private Bitmap qrCode;

    public Bitmap getQrCode() {
        return qrCode;
    }

    public void setQrCode(Bitmap qrCode) {
        this.qrCode = qrCode;
    }

    public String getQrText() {
        return qrText;
    }

    public void setQrText(String qrText) {
        this.qrText = qrText;
    }
}
