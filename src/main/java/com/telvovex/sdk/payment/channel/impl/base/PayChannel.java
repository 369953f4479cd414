package com.telvovex.sdk.payment.channel.impl.base;

import android.app.Activity;
import android.content.Intent;

import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.result.ActivityResultHandler;
import com.telvovex.sdk.payment.exception.PayException;
import com.nox.client.entity.KSRechargeEntity;

/**
 * One way of paying a recharge order ({orderId, payedOrder, note}). The outcome comes back to the
 * listener: onSuccess (paid), onPending (not confirmed yet), onCancel (the user backed out) or
 * onFailure. Channels whose pay app answers through the activity get onActivityResult, forwarded
 * by PaymentContext.getResultHandler().
 */
public abstract class PayChannel implements ActivityResultHandler {
    protected final Activity activity;
    protected final int payType;

    protected PayChannel(Activity activity, int payType) {
        this.activity = activity;
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public abstract void pay(KSRechargeEntity entity, HeartBeatListener<KSRechargeEntity> listener) throws PayException;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
