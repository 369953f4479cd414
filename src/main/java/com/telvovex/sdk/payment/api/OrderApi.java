/*
 * Wraps the order-list call: queryOrders builds an order list task for the payment context and
 * passes it, with the caller's paging entity and callback, to that context's session manager.
 */
package com.telvovex.sdk.payment.api;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.request.PaymentTask;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.nox.client.entity.KSMyOrderEntity;

/**
 * The user's order list, one page per call ({pageNum, pageSize, uid}).
 */
public class OrderApi {
    private PaymentContext context;

    public OrderApi(PaymentContext context) {
        this.context = context;
    }

    public void queryOrders(KSMyOrderEntity entity, ResponseCallback<KSMyOrderEntity> callback) {
        // A fresh task is built on every call.
        UserSessionManager.getInstance(context).execute(PaymentTask.createOrderListTask(context), entity, callback);
    }
}
