/*
 * Runs the voucher list and voucher-use server calls through the session manager, the same way the
 * discount repository does, but with the voucher entity and tasks.
 */
package com.telvovex.sdk.payment.repository;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.payment.request.PaymentTask;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;

/**
 * Vouchers on the server: the ones the user holds (paged) and using one on an order ({orderId}).
 */
public class VoucherRepository {
    private BaseContext context;

    public VoucherRepository(BaseContext context) {
        this.context = context;
    }

    public void queryVouchers(KSAppActiveVoucherUserEntity entity, ResponseCallback<KSAppActiveVoucherUserEntity> callback) {
        UserSessionManager.getInstance(context).execute(PaymentTask.createVoucherListTask(context), entity, callback);
    }

    /**
     * The caller's entity goes out unchanged as the request body, and the reply reaches the
     * callback as a voucher entity.
     */
    public void consume(KSAppActiveVoucherUserEntity entity, ResponseCallback<KSAppActiveVoucherUserEntity> callback) {
        UserSessionManager.getInstance(context).execute(PaymentTask.createVoucherConsumeTask(context), entity, callback);
    }
}
