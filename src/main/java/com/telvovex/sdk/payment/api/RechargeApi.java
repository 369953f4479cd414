package com.telvovex.sdk.payment.api;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.request.PayRequest;
import com.telvovex.sdk.payment.request.PaymentTask;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSRechargeEntity;
import com.nox.client.entity.KSThirdConsumeEntity;

/**
 * Consume and recharge calls to the pay server. Every call goes through the session manager, so a
 * stale token is refreshed and the call retried before the callback hears of it.
 */
public class RechargeApi {
    private PaymentContext context;

    public RechargeApi(PaymentContext context) {
        this.context = context;
    }

    private UserSessionManager session() {
        return UserSessionManager.getInstance(context);
    }

    /**
     * Creates the consume order for the goods; the reply carries the server's orderId and
     * goodsPrice.
     */
    public void consume(KSConsumeEntity entity, ResponseCallback<KSConsumeEntity> callback) {
        session().execute(PaymentTask.createConsumeTask(context), entity, callback);
    }

    /**
     * Same as consume, for orders the game settles later on its own server.
     */
    public void consumeAsync(KSConsumeEntity entity, ResponseCallback<KSConsumeEntity> callback) {
        session().execute(PaymentTask.createConsumeAsyncTask(context), entity, callback);
    }

    /**
     * Creates the recharge order (payedType, rechargeMoney) that tops up what the balance does not
     * cover; the reply carries orderId, payedOrder and note for the pay channel. associatedId is
     * only logged: the consume order is settled from the balance afterwards.
     */
    public void recharge(KSRechargeEntity entity, int associatedId, ResponseCallback<KSRechargeEntity> callback) {
        Logger.debug("RechargeApi", "recharge for " + associatedId);
        session().execute(PayRequest.createRechargeRequest(context), entity, callback);
    }

    public void thirdConsume(KSThirdConsumeEntity entity, ResponseCallback<KSThirdConsumeEntity> callback) {
        session().execute(PaymentTask.createThirdConsumeTask(context), entity, callback);
    }

    public void queryConsumeRebateConfig(ResponseCallback<KSAppActiveConsumeRebateEntity> callback) {
        session().execute(PaymentTask.createRebateConfigTask(context), new KSAppActiveConsumeRebateEntity(), callback);
    }

    /**
     * Settles the consume order: the server deducts exclusive coins and balance and answers
     * consumeStatus 2 once the order is paid in full.
     */
    public void submitConsume(KSConsumeEntity entity, ResponseCallback<KSConsumeEntity> callback) {
        session().execute(PaymentTask.createSubmitConsumeTask(context), entity, callback);
    }
}
