package com.telvovex.sdk.payment.channel.impl;

import android.app.Activity;

import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.channel.impl.base.PayChannel;
import com.telvovex.sdk.payment.exception.PayException;
import com.telvovex.stub.pay.BillingClient;
import com.nox.client.entity.KSRechargeEntity;

/**
 * Pays through the vendor's app-pay billing client: the server's payedOrder (the signed pay
 * string) is handed to the client, and its answer is mapped onto the listener. The answer only
 * says what the pay app saw; PaymentAgent.bindPaymentService asks the server for the real status.
 */
public class AppPayChannel extends PayChannel {

    public AppPayChannel(Activity activity, int payType) {
        super(activity, payType);
    }

    @Override
    public void pay(final KSRechargeEntity entity, final HeartBeatListener<KSRechargeEntity> listener) throws PayException {
        if (entity.getOrderId() == null || entity.getPayedOrder() == null) {
            throw new PayException(payType, "no pay order for channel " + payType);
        }
        try {
            new BillingClient(activity).pay(entity.getOrderId(), entity.getPayedOrder(), payType, new BillingClient.Listener() {
                @Override
                public void onResult(int status, String message) {
                    ApiResponse<KSRechargeEntity> r = new ApiResponse<KSRechargeEntity>(status, message);
                    r.setData(entity);
                    switch (status) {
                        case BillingClient.STATUS_PAID:
                            listener.onSuccess(r);
                            break;
                        case BillingClient.STATUS_PENDING:
                            listener.onPending(r);
                            break;
                        case BillingClient.STATUS_CANCELLED:
                            listener.onCancel(r);
                            break;
                        default:
                            listener.onFailure(r);
                            break;
                    }
                }
            });
        } catch (RuntimeException e) {
            throw new PayException(payType, e.getMessage(), e);
        }
    }
}
