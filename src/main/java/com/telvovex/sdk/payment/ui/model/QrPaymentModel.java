/*
 * Holds the QR recharge order and builds its code bitmap lazily from the order's payedOrder. It
 * also keeps a countdown value that the caller sets. The title and guide texts are looked up by
 * resource name on each call.
 */
package com.telvovex.sdk.payment.ui.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSRechargeEntity;

/**
 * The QR recharge order shown on the QR pay page (its payedOrder is the code's content) and the
 * seconds left before the page closes.
 */
public class QrPaymentModel {
    private KSRechargeEntity recharge;
    private Bitmap qrBitmap;
    private int remainingSeconds;

    public KSRechargeEntity getRecharge() {
        return recharge;
    }

    public void setRecharge(KSRechargeEntity recharge) {
        this.recharge = recharge;
        // Drops the cached bitmap so the next getQrBitmap builds it from the new order's
        // payedOrder.
        this.qrBitmap = null;
    }

    public String getTitle(Context ctx) {
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_qr_pay_title"));
    }

    public String getGuide(Context ctx) {
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_qr_pay_guide"));
    }

    public Bitmap getQrBitmap() {
        // The bitmap is built once and cached. It stays null while there is no order or no
        // payedOrder, and the build is tried again on the next call.
        if (qrBitmap == null && recharge != null && recharge.getPayedOrder() != null) {
            qrBitmap = KeyboardUtil.createQrCode(recharge.getPayedOrder());
        }
        return qrBitmap;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }
}
