/*
 * Wraps the balance, exclusive-coin, deal-log and app-message server calls. Each method builds a
 * fresh PaymentTask, using the view as the BaseContext. It hands that task, a request entity and
 * the callback to the session manager for the same view.
 */
package com.telvovex.sdk.payment.request;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.payment.PaymentView;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSDealLogEntity;

/**
 * The wealth-side server calls: balance, exclusive coins and their log, the coin deal log, and the
 * app messages with their red-dot counts. Calls without a request entity send an empty one; the
 * server reads the user from the request body.
 */
public class PaymentRequester {
    /**
     * The view is both the context the tasks are built from and the key for the session manager
     * lookup.
     */
    private PaymentView view;

    public PaymentRequester(PaymentView view) {
        this.view = view;
    }

    /**
     * Looked up on every call rather than kept, so each request uses whatever getInstance returns
     * for the view at that moment.
     */
    private UserSessionManager session() {
        return UserSessionManager.getInstance(view);
    }

    /**
     * Both message queries and both saves send the caller's entity; only the red-dot count query
     * builds an empty one.
     */
    public void queryAppMsg(KSAppMsgEntity entity, ResponseCallback<KSAppMsgEntity> callback) {
        session().execute(PaymentTask.createAppMsgTask(view), entity, callback);
    }

    public void queryAppMsgUc(ResponseCallback<KSAppMsgUcEntity> callback) {
        session().execute(PaymentTask.createAppMsgUcTask(view), new KSAppMsgUcEntity(), callback);
    }

    public void saveAppMsg(KSAppMsgEntity entity, ResponseCallback<KSAppMsgEntity> callback) {
        session().execute(PaymentTask.createSaveAppMsgTask(view), entity, callback);
    }

    public void saveAppMsgUc(KSAppMsgUcEntity entity, ResponseCallback<KSAppMsgUcEntity> callback) {
        session().execute(PaymentTask.createSaveAppMsgUcTask(view), entity, callback);
    }

    /**
     * Balance, deal log and both exclusive-coin queries take no arguments and always send a new,
     * empty entity.
     */
    public void queryBalance(ResponseCallback<KSBalanceEntity> callback) {
        session().execute(PaymentTask.createBalanceTask(view), new KSBalanceEntity(), callback);
    }

    public void queryDealLog(ResponseCallback<KSDealLogEntity> callback) {
        session().execute(PaymentTask.createDealLogTask(view), new KSDealLogEntity(), callback);
    }

    public void queryExclusiveBalance(ResponseCallback<KSAppUserExclusiveEntity> callback) {
        session().execute(PaymentTask.createExclusiveBalanceTask(view), new KSAppUserExclusiveEntity(), callback);
    }

    /**
     * Sends the same empty request as queryExclusiveBalance, but to the exclusive/list task
     * instead of exclusive/balance.
     */
    public void queryExclusiveBalanceList(ResponseCallback<KSAppUserExclusiveEntity> callback) {
        session().execute(PaymentTask.createExclusiveListTask(view), new KSAppUserExclusiveEntity(), callback);
    }

    public void queryExclusiveDealLog(KSAppUserExclusiveLogEntity entity, ResponseCallback<KSAppUserExclusiveLogEntity> callback) {
        session().execute(PaymentTask.createExclusiveLogTask(view), entity, callback);
    }
}
