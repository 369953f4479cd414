/*
 * Builds the payment-server tasks. Every public factory delegates to create, which puts "POST:"
 * and the shared host in front of the path. create also stores the reply entity class and the
 * factory's own name on the task. getType hands the stored class to the base task for parsing, and
 * the stored name lets the session manager find the factory again. The repositories and
 * PaymentRequester pass a factory's result straight to UserSessionManager.execute.
 */
package com.telvovex.sdk.payment.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSDealLogEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSThirdConsumeEntity;

/**
 * One payment-server call: the request entity goes out encrypted in the body, and the reply's
 * content body is parsed as a list of the same entity type. Each public static factory takes only
 * a BaseContext, so UserSessionManager can rebuild the task by reflection after a token refresh.
 */
public class PaymentTask<T extends KSBaseEntity> extends BaseNoxTask<T, T> {
    /**
     * Every path below is appended to this base, so a different service root means changing only
     * this constant; PayRequest keeps its own copy of the same base.
     */
    private static final String HOST = "https://pay.vendor.example/ws/";
    /**
     * Set once from the factory and never changed; because of type erasure, the generic parameter
     * alone gives no class at run time.
     */
    private final Class<T> type;

    public PaymentTask(BaseContext context, String url, Class<T> type) {
        super(context, url);
        this.type = type;
    }

    /**
     * The createMethod string equals the name of the public factory that calls create, and the
     * session manager needs that name to rebuild the task. Renaming a factory without updating its
     * string therefore breaks the rebuild after a token refresh. E.g. createBalanceTask yields
     * "POST:" plus the host plus account/balance, the type KSBalanceEntity and the name
     * createBalanceTask.
     */
    private static <E extends KSBaseEntity> PaymentTask<E> create(BaseContext context, String path, Class<E> type, String createMethod) {
        PaymentTask<E> task = new PaymentTask<E>(context, "POST:" + HOST + path, type);
        task.setCreateMethod(createMethod);
        return task;
    }

    /**
     * The reply type can't be read from the generic superclass of this shared class, so it is
     * kept from the factory.
     */
    @Override
    protected Class<T> getType() {
        // Returns the class given to the constructor, so a task built directly must be given the
        // matching reply class, or the reply is parsed as the wrong entity.
        return type;
    }

    /**
     * The three consume factories share KSConsumeEntity and differ only in path: create,
     * createAsync and submit.
     */
    public static PaymentTask<KSConsumeEntity> createConsumeTask(BaseContext context) {
        return create(context, "consume/create", KSConsumeEntity.class, "createConsumeTask");
    }

    public static PaymentTask<KSConsumeEntity> createConsumeAsyncTask(BaseContext context) {
        return create(context, "consume/createAsync", KSConsumeEntity.class, "createConsumeAsyncTask");
    }

    public static PaymentTask<KSConsumeEntity> createSubmitConsumeTask(BaseContext context) {
        return create(context, "consume/submit", KSConsumeEntity.class, "createSubmitConsumeTask");
    }

    /**
     * Third-party consumes and the rebate rule each have their own entity type and path.
     */
    public static PaymentTask<KSThirdConsumeEntity> createThirdConsumeTask(BaseContext context) {
        return create(context, "consume/third", KSThirdConsumeEntity.class, "createThirdConsumeTask");
    }

    public static PaymentTask<KSAppActiveConsumeRebateEntity> createRebateConfigTask(BaseContext context) {
        return create(context, "consume/rebate", KSAppActiveConsumeRebateEntity.class, "createRebateConfigTask");
    }

    public static PaymentTask<KSMyOrderEntity> createOrderListTask(BaseContext context) {
        return create(context, "order/list", KSMyOrderEntity.class, "createOrderListTask");
    }

    /**
     * Balance, deal log and the three exclusive-coin factories back PaymentRequester's calls;
     * exclusive balance and exclusive list share one entity type but reach different paths.
     */
    public static PaymentTask<KSBalanceEntity> createBalanceTask(BaseContext context) {
        return create(context, "account/balance", KSBalanceEntity.class, "createBalanceTask");
    }

    public static PaymentTask<KSDealLogEntity> createDealLogTask(BaseContext context) {
        return create(context, "deal/log", KSDealLogEntity.class, "createDealLogTask");
    }

    public static PaymentTask<KSAppUserExclusiveEntity> createExclusiveBalanceTask(BaseContext context) {
        return create(context, "exclusive/balance", KSAppUserExclusiveEntity.class, "createExclusiveBalanceTask");
    }

    public static PaymentTask<KSAppUserExclusiveEntity> createExclusiveListTask(BaseContext context) {
        return create(context, "exclusive/list", KSAppUserExclusiveEntity.class, "createExclusiveListTask");
    }

    public static PaymentTask<KSAppUserExclusiveLogEntity> createExclusiveLogTask(BaseContext context) {
        return create(context, "exclusive/log", KSAppUserExclusiveLogEntity.class, "createExclusiveLogTask");
    }

    /**
     * Within each message kind, list and save share one entity type, so only the factory chosen
     * decides whether a call reads or writes.
     */
    public static PaymentTask<KSAppMsgEntity> createAppMsgTask(BaseContext context) {
        return create(context, "msg/list", KSAppMsgEntity.class, "createAppMsgTask");
    }

    public static PaymentTask<KSAppMsgEntity> createSaveAppMsgTask(BaseContext context) {
        return create(context, "msg/save", KSAppMsgEntity.class, "createSaveAppMsgTask");
    }

    public static PaymentTask<KSAppMsgUcEntity> createAppMsgUcTask(BaseContext context) {
        return create(context, "msg/uc", KSAppMsgUcEntity.class, "createAppMsgUcTask");
    }

    public static PaymentTask<KSAppMsgUcEntity> createSaveAppMsgUcTask(BaseContext context) {
        return create(context, "msg/uc/save", KSAppMsgUcEntity.class, "createSaveAppMsgUcTask");
    }

    /**
     * Discount and voucher factories back the two repositories; using a coupon or voucher goes to
     * its own consume path, with the same entity type as the listing.
     */
    public static PaymentTask<KSAppActiveDiscountUserEntity> createDiscountListTask(BaseContext context) {
        return create(context, "discount/list", KSAppActiveDiscountUserEntity.class, "createDiscountListTask");
    }

    public static PaymentTask<KSAppActiveDiscountUserEntity> createDiscountConsumeTask(BaseContext context) {
        return create(context, "discount/consume", KSAppActiveDiscountUserEntity.class, "createDiscountConsumeTask");
    }

    public static PaymentTask<KSAppActiveDiscountUserEntity> createDiscountHistoryTask(BaseContext context) {
        return create(context, "discount/history", KSAppActiveDiscountUserEntity.class, "createDiscountHistoryTask");
    }

    public static PaymentTask<KSAppActiveVoucherUserEntity> createVoucherListTask(BaseContext context) {
        return create(context, "voucher/list", KSAppActiveVoucherUserEntity.class, "createVoucherListTask");
    }

    public static PaymentTask<KSAppActiveVoucherUserEntity> createVoucherConsumeTask(BaseContext context) {
        return create(context, "voucher/consume", KSAppActiveVoucherUserEntity.class, "createVoucherConsumeTask");
    }

    /**
     * AdRepository uses this task, always with an empty request entity.
     */
    public static PaymentTask<KSAppActiveUcAdEntity> createUcAdTask(BaseContext context) {
        return create(context, "ad/uc", KSAppActiveUcAdEntity.class, "createUcAdTask");
    }
}
