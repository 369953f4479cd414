/*
 * Wraps two services for payment work: a PaymentPresenter for balances, deal logs and app
 * messages, and a DiscountVoucherContext for discount and voucher lists, discount pricing and
 * consumption. Most network calls pass a gate first. Presenter calls need an access token, while
 * the voucher list and both consume calls need a telephone number on the user. When the check
 * fails, the user manager is asked to auto login or fetch the profile, and the original call is
 * retried only if that returns code 0. Otherwise a response carrying the failing code is built and
 * passed to notifyResult. The pricing helpers mutate a KSConsumeEntity in place, and syncMsgList
 * and clearMsgCount share red-dot counts cached under one key.
 */
package com.telvovex.sdk.payment;

import android.content.Context;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.payment.callback.AppMsgCallback;
import com.telvovex.sdk.payment.callback.AppMsgUcCallback;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.callback.ConsumeDetailCallback;
import com.telvovex.sdk.payment.callback.DealLogCallback;
import com.telvovex.sdk.payment.callback.ExclusiveBalanceCallback;
import com.telvovex.sdk.payment.callback.ExclusiveDealCallback;
import com.telvovex.sdk.payment.history.DealListQuery;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.ProfileCallback;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserEntity;

import java.util.List;

/**
 * WealthContext 财富作用域
 * 负责优惠券，消费，交易的服务调用，结果集的拼装，缓存
 */
public class WealthContext extends PaymentView {
    /**
     * Target of every token-gated call below; the gated methods forward to it only once an access
     * token exists or auto login has returned code 0.
     */
    private PaymentPresenter dealService;
    /**
     * Handles discount and voucher lists, discount price calculation and consumption.
     */
    private DiscountVoucherContext consumeService;
    /**
     * Looked up from ContextRegistry under "user_context" and cast, so whatever is registered
     * there must be a UserManager or construction throws a ClassCastException.
     */
    private UserManager userContext;
    /**
     * True while a syncMsgList request is pending; only the wrapper callback inside syncMsgList
     * sets it back to false.
     */
    private boolean syncLocked = false;
    public WealthContext(BaseContext ctx, Context context) {
        super(ctx, context);
        userContext =  (UserManager) ContextRegistry.get("user_context");
        // Both services get this instance as their first argument plus the base context's config.
        dealService = new PaymentPresenter(this, context, ctx.getConfig());
        consumeService = new DiscountVoucherContext(this, context, ctx.getConfig());
    }


    /**
     * Both Longs are unboxed, so neither may be null. The difference is floored at zero: 100 and
     * 30 give 70, while 100 and 150 give -50, which is returned as 0.
     */
    public long remainingCoin(Long orderCoin, Long voucherPrice) {
        long payedCoin = orderCoin - voucherPrice;
        if(payedCoin <=0) {
            payedCoin = 0;
        }
        return payedCoin;
    }

    /**
     * Delegates entirely to the consume service; the rate string must be in whatever form
     * calcDiscountPrice accepts.
     */
    public long discountedPrice(Long orderCoin, String discountRate) {
        return consumeService.calcDiscountPrice(orderCoin,discountRate);
    }

    /**
     * Records the event and goes straight to the deal service, with no token check.
     */
    public DealListQuery queryDealList(DealListQuery query){
        SessionTracker.getInstance().record("ctx_query_deal_list");
        return dealService.queryDealLogs(query);
    }

    /**
     * Mutates and returns the same entity. With no usable rate (null user, or a null or empty
     * rate), only payedMoney is set, to the full order coin. Otherwise goodsPrice keeps the
     * original price, payedMoney gets the discounted price, and the discount key and rate are
     * copied on.
     */
    public KSConsumeEntity applyDiscount(final KSConsumeEntity consumeEntity, final KSAppActiveDiscountUserEntity activeDiscountUser){
        if(activeDiscountUser == null || activeDiscountUser.getDiscountRate() == null || activeDiscountUser.getDiscountRate().equals("")){
            consumeEntity.setPayedMoney(consumeEntity.getOrderCoin());
            return consumeEntity;
        }
        long orderMoney = consumeEntity.getOrderCoin();
        // goodsPrice is set before payedMoney so the entity carries both the undiscounted and the
        // discounted amount.
        consumeEntity.setGoodsPrice(orderMoney);
        String discountRate = activeDiscountUser.getDiscountRate();
        long payedCoin = consumeService.calcDiscountPrice(orderMoney,discountRate);
        consumeEntity.setPayedMoney(payedCoin);
        consumeEntity.setDisKey(activeDiscountUser.getDisKey());
        consumeEntity.setDisRate(discountRate);
        return consumeEntity;
    }

    /**
     * Mutates and returns the same entity. Without a voucher or voucher price, payedMoney is just
     * the order coin. For an order of 100 and a voucher of 30, goodsPrice becomes 100, payedMoney
     * 70, and the voucher key and price are copied on; a voucher of 150 gives payedMoney 0.
     */
    public KSConsumeEntity applyVoucher(final KSConsumeEntity consumeEntity  , KSAppActiveVoucherUserEntity activeVoucherUser){
        if(activeVoucherUser == null || activeVoucherUser.getVcPrice() == null){
            consumeEntity.setPayedMoney(consumeEntity.getOrderCoin());
            return consumeEntity;
        }

        consumeEntity.setGoodsPrice(consumeEntity.getOrderCoin().longValue());

        long payedCoin = remainingCoin(consumeEntity.getOrderCoin(),activeVoucherUser.getVcPrice());
        consumeEntity.setPayedMoney(payedCoin >0 ? payedCoin:0);
        consumeEntity.setVoucherKey(activeVoucherUser.getVcKey());
        consumeEntity.setVoucherPrice(activeVoucherUser.getVcPrice());
        return consumeEntity;
    }

    /**
     * 返回消息封装体
     */

    public void queryAppMsg(final int page,final int pageSize,final AppMsgCallback callback){
        // Token gate: with a token the query goes out at once. Otherwise auto login runs first,
        // and any non-zero login code is handed back to the caller as a response built from just
        // that code.
        if (userContext.hasAccessToken()) {
            dealService.queryAppMsg(page, pageSize, callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    // Only code 0 counts as a successful login; the captured page, pageSize and
                    // callback are reused for the retry.
                    if (response.getCode() == 0) {
                        dealService.queryAppMsg(page, pageSize, callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                        ApiResponse<List<KSAppMsgEntity>> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    /**
     * 返回消费数据封装体
     */
    public void fetchDiscounts(final int page,final int pageSize,final ConsumeCallback callback){
        // Unlike the voucher and consume calls, this path does no token or telephone check first.
        consumeService.loadDiscountUsers(page,pageSize,callback);
    }

    /**
     * Telephone gate: the voucher list needs a telephone number on the user. If it is missing, the
     * profile is fetched first and the list is loaded only when that fetch returns code 0.
     */
    public void fetchVouchers(final int page,final int pageSize,final ConsumeDetailCallback callback){
        if(userContext.hasTelephone()){
            consumeService.loadVoucherUsers(page,pageSize,callback);
        }else{
            userContext.fetchProfile(new ProfileCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        consumeService.loadVoucherUsers(page,pageSize,callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_user_proifile");
                        ApiResponse<List<KSConsumeEntity>> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    public void queryExclusiveDeals(final int page, final int pageSize, final KSAppUserExclusiveEntity appUserExclusiveEntity, final ExclusiveDealCallback callback){
        // Recorded before the token check, so the event counts even when the later login fails.
        SessionTracker.getInstance().record("ctx_exclusive_deal_log");
        if (userContext.hasAccessToken()) {
            // The exclusive entity is captured as final so the retry after login sends the same
            // filter.
            dealService.queryExclusiveDealLog(page, pageSize, appUserExclusiveEntity, callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.queryExclusiveDealLog(page, pageSize, appUserExclusiveEntity, callback);
                    } else {
                        ApiResponse<List<KSAppMsgEntity>> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                    }
                }
            });
        }
    }

    /**
     * 获取消息红点列表，同步方法，如果多次调用会被锁住
     */
    public void syncMsgList(final AppMsgUcCallback callback){
        // A second call while a request is pending is answered at once with code 1 and sends
        // nothing. The flag is cleared only inside the wrapper callback, so every call gets that
        // answer until the query reports back.
        Logger.log("NoxWealthContext","syncAppMsgUcList");
        if(syncLocked){
            Logger.log("NoxWealthContext","locked return");
            if(callback != null){
                callback.finish(new ApiResponse<KSAppMsgUcEntity>(1));
            }
            return;
        }else{
            syncLocked = true;
        }
        final ContextCache cache = ContextCache.getInstance();
        // Wraps the caller's callback. A non-empty red-dot list replaces the cached one, and an
        // empty or missing list leaves the old cache in place. The lock is then released before
        // the caller is notified.
        AppMsgUcCallback baseCallback = new AppMsgUcCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgUcEntity> response) {
                List<KSAppMsgUcEntity> redDotList = response.getList();
                if(redDotList != null && !redDotList.isEmpty()){
                    cache.putList("CACHE_KEY_DOT", redDotList, KSAppMsgUcEntity.class);
                }
                syncLocked = false;
                Logger.log("NoxWealthContext","locked release");
                if(callback != null){
                    callback.finish(response);
                }
            }
        };
        // Goes through queryAppMsgUc, so the same token gate and auto login apply to the sync.
        queryAppMsgUc(baseCallback);
    }

    /**
     * Same token gate as queryAppMsg; the event is recorded before the check.
     */
    public void queryBalance(final BalanceCallback callback) {
        SessionTracker.getInstance().record("ctx_balance");
        if (userContext.hasAccessToken()) {
            dealService.queryBalance(callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.queryBalance(callback);
                    } else {
                        ApiResponse result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                    }
                }
            });
        }
    }

    /**
     * Unlike queryDealList, this takes no query object and needs a token; the event is recorded
     * first.
     */
    public void queryDealRecords(final DealLogCallback callback) {
        SessionTracker.getInstance().record("ctx_deal_list");
        if (userContext.hasAccessToken()) {
            dealService.queryDealLog(callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.queryDealLog(callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                        ApiResponse result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    /**
     * Same token gate, recording the event before the check.
     */
    public void queryExclusiveBalance(final ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("ctx_exclusive_balance");
        if (userContext.hasAccessToken()) {
            dealService.queryExclusiveBalance(callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.queryExclusiveBalance(callback);
                    } else {
                        ApiResponse result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                    }
                }
            });
        }
    }


    /**
     * Sends the message entity through the deal service behind the same token gate; no event is
     * recorded on the direct path.
     */
    public void saveAppMsg(final KSAppMsgEntity entity,final AppMsgCallback callback) {
        if (userContext.hasAccessToken()) {
            dealService.saveAppMsg(entity, callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.saveAppMsg(entity, callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                        ApiResponse result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    /**
     * Message-box entries are left untouched, and the entity's business type must be non-null. For
     * any other type, the first cached red-dot entry with that type has its count set to 0, the
     * list is written back, and the entity is then sent through saveAppMsgUc.
     */
    public void clearMsgCount(KSAppMsgUcEntity entity){
        if(entity.getBusinessType().equals(KSAppMsgUcEntity.BUSINESS_TYPE_MSG_BOX)){
            return;
        }
        ContextCache cache = ContextCache.getInstance();
        // An empty list is supplied as the fallback, so with nothing cached the loop does nothing
        // and an empty list is written back.
        List<KSAppMsgUcEntity> list= cache.getList("CACHE_KEY_DOT", KSAppMsgUcEntity.class, new java.util.ArrayList<KSAppMsgUcEntity>());
        for(int i = 0; i < list.size(); i++){
            KSAppMsgUcEntity temp =list.get(i);
            if(temp.getBusinessType().equals(entity.getBusinessType())){
                temp.setMsgCount(0);
                // Stops at the first match, so later entries of the same type keep their counts.
                break;
            }
        }
        cache.putList("CACHE_KEY_DOT", list, KSAppMsgUcEntity.class);

        // The result is ignored; the cached count is already zero whether or not the save
        // succeeds.
        AppMsgUcCallback baseCallback = new AppMsgUcCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgUcEntity> response) {
            }
        };

        saveAppMsgUc(entity,baseCallback);
    }

    /**
     * Token gate as elsewhere; clearMsgCount relies on it to persist a cleared count.
     */
    public void saveAppMsgUc(final KSAppMsgUcEntity entity, final AppMsgUcCallback callback){
        if(userContext.hasAccessToken()){
            dealService.saveAppMsgUc(entity, callback);
        }else{
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if(response.getCode() == 0){
                        dealService.saveAppMsgUc(entity, callback);
                    }else{
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                        ApiResponse<KSAppMsgUcEntity> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }


    public void consumeDiscount(final KSConsumeEntity entity, final ConsumeCallback callback){
        // A null order id is answered with code 2102 before any gate or request is made.
        if(entity.getOrderId() == null){
            ApiResponse<Object> result = new ApiResponse<>(2102);
            notifyResult(callback, result);
            return;
        }

        // Telephone gate, as in fetchVouchers; the same captured entity is consumed after a
        // successful profile fetch.
        if(userContext.hasTelephone()){
            consumeService.consumeDiscount(entity,callback);
        }else{
            userContext.fetchProfile(new ProfileCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        consumeService.consumeDiscount(entity,callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_user_proifile");
                        ApiResponse<List<KSConsumeEntity>> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    public void consumeVoucher(final KSConsumeEntity entity, final ConsumeDetailCallback callback){
        // Same order-id guard and telephone requirement as consumeDiscount, but this one consumes a
        // voucher.
        if(entity.getOrderId() == null){
            ApiResponse<Object> result = new ApiResponse<>(2102);
            notifyResult(callback, result);
            return;
        }

        if(userContext.hasTelephone()){
            consumeService.consumeVoucher(entity,callback);
        }else{
            userContext.fetchProfile(new ProfileCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        consumeService.consumeVoucher(entity,callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_user_proifile");
                        ApiResponse<List<KSConsumeEntity>> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    /**
     * Passes straight to the consume service with no token or telephone check.
     */
    public void fetchDiscountHistory(final int page, final int pageSize, final ConsumeCallback callback) {
        consumeService.loadDiscountHistory(page, pageSize, callback);
    }

    /**
     * Token-gated red-dot query. syncMsgList calls it with its locking wrapper, but a direct call
     * skips both the lock and the cache update.
     */
    public void queryAppMsgUc(final AppMsgUcCallback callback) {
        if (userContext.hasAccessToken()) {
            dealService.queryAppMsgUc(callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.queryAppMsgUc(callback);
                    } else {
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                        ApiResponse<KSAppMsgUcEntity> result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                    }
                }
            });
        }
    }

    /**
     * Same token gate as queryExclusiveBalance, recorded under its own event name.
     */
    public void queryExclusiveBalanceList(final ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("ctx_exclusive_balance_list");
        if (userContext.hasAccessToken()) {
            dealService.queryExclusiveBalanceList(callback);
        } else {
            userContext.startLoginWithAutoLogin(new LoginCallback() {
                @Override
                public void finish(ApiResponse<KSUserEntity> response) {
                    if (response.getCode() == 0) {
                        dealService.queryExclusiveBalanceList(callback);
                    } else {
                        ApiResponse result = new ApiResponse<>(response.getCode());
                        notifyResult(callback, result);
                        SessionTracker.getInstance().record("ctx_fail_auto_login");
                    }
                }
            });
        }
    }

}
