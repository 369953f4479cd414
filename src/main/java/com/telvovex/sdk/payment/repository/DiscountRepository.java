/*
 * Runs the three discount-coupon server calls through the session manager. Each method picks its
 * PaymentTask factory and passes along the caller's entity as the request body, together with the
 * callback for the reply.
 */
package com.telvovex.sdk.payment.repository;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.payment.request.PaymentTask;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

/**
 * Discount coupons on the server: the ones the user holds (paged), using one on an order
 * ({orderId}), and the used ones (paged).
 */
public class DiscountRepository {
    private BaseContext context;

    public DiscountRepository(BaseContext context) {
        this.context = context;
    }

    /**
     * The entity is sent exactly as the caller built it; nothing here fills in or checks its
     * fields.
     */
    public void queryDiscounts(KSAppActiveDiscountUserEntity entity, ResponseCallback<KSAppActiveDiscountUserEntity> callback) {
        UserSessionManager.getInstance(context).execute(PaymentTask.createDiscountListTask(context), entity, callback);
    }

    /**
     * The entity should name the coupon and the order it is used on; the reply comes back as the
     * same coupon entity type.
     */
    public void consume(KSAppActiveDiscountUserEntity entity, ResponseCallback<KSAppActiveDiscountUserEntity> callback) {
        UserSessionManager.getInstance(context).execute(PaymentTask.createDiscountConsumeTask(context), entity, callback);
    }

    public void queryHistory(KSAppActiveDiscountUserEntity entity, ResponseCallback<KSAppActiveDiscountUserEntity> callback) {
        UserSessionManager.getInstance(context).execute(PaymentTask.createDiscountHistoryTask(context), entity, callback);
    }
}
