/*
 * Drives the SDK's payment flows. It asks the server for a recharge order and routes it either to
 * a QR-code result or to a pay channel. It also places and submits consume orders, runs
 * third-party consumes, pages the user's orders and reads the consume-rebate config. Each public
 * method hands its request to RechargeApi or OrderApi with an anonymous ResponseCallback. The
 * private helpers turn the server's PagedResponse into an ApiResponse, taking the first list item
 * as the result and falling back to a failure path when the list is null or empty.
 * bindPaymentService and unbindPaymentService share payResultConnection: binding stores the
 * PayResultService connection, and unbinding stops the service, unbinds and clears the field.
 */
package com.telvovex.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.payment.error.PayErrorMessages;
import com.telvovex.sdk.payment.exception.PayException;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.payment.callback.PaymentApi;
import com.telvovex.sdk.payment.callback.RebateCallback;
import com.telvovex.sdk.payment.callback.RechargeCallback;
import com.telvovex.sdk.payment.callback.ThirdConsumeCallback;
import com.telvovex.sdk.payment.api.OrderApi;
import com.telvovex.sdk.payment.api.RechargeApi;
import com.telvovex.sdk.payment.channel.PayChannelFactory;
import com.telvovex.sdk.payment.channel.impl.base.PayChannel;
import com.telvovex.sdk.payment.history.DealHistoryDao;
import com.telvovex.sdk.payment.service.PayResultService;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.entity.KSRechargeEntity;
import com.nox.client.entity.KSThirdConsumeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Results reach callers either through notifyResult or directly through callback.finish, depending
 * on the method. Many branches also record a SessionTracker key and report to eventReporter,
 * pointLogger and analytics.
 */
public class PaymentAgent extends EntityTask<PaymentContext> {
    /**
     * Null means no binding is held, and unbindPaymentService then does nothing;
     * bindPaymentService sets it and a successful unbind clears it.
     */
    private ServiceConnection payResultConnection = null;
    /**
     * Holds the channel chosen by the latest startMoneyRecharge call and is replaced on each money
     * recharge.
     */
    private PayChannel payChannel;

    private OrderApi orderApi;

    private RechargeApi rechargeApi;
    DealHistoryDao dealHistoryDao;

    /**
     * Both APIs, the history DAO and the handler come from the same PaymentContext, so pay results
     * posted by bindPaymentService go to that context's handler.
     */
    public PaymentAgent(PaymentContext context, Context hostContext, KSAppEntity appEntity) {
        super(context, hostContext, appEntity);
        rechargeApi = new RechargeApi(context);
        orderApi = new OrderApi(context);
        dealHistoryDao = new DealHistoryDao(context, context.getDatabase());
        handler = context.getHandler();
    }

    /**
     * Succeeds only when the code is 0 and the list has at least one entry. Only the first entry
     * is returned, with code 0, and it goes straight to callback.finish rather than through
     * notifyResult. Code 0 with an empty list falls through to onConsumeRebateFailed, so the
     * caller then gets a failure that still carries code 0.
     */
    private void onConsumeRebateResult(final PagedResponse<KSAppActiveConsumeRebateEntity> response, RebateCallback callback) {
        SessionTracker.getInstance().record("pa_success_consume_rebate_config");
        if (response.getCode() == 0) {
            List<KSAppActiveConsumeRebateEntity> list = response.getItems();
            if (list != null && !list.isEmpty()) {
                KSAppActiveConsumeRebateEntity entity = list.get(0);
                ApiResponse<KSAppActiveConsumeRebateEntity> r = new ApiResponse<>(response.getCode());
                r.setData(entity);
                callback.finish(r);
                return;
            }
        }
        onConsumeRebateFailed(response, callback);
    }

    /**
     * Reports only the server's code, with no data or message.
     */
    private void onConsumeRebateFailed(final PagedResponse<KSAppActiveConsumeRebateEntity> response, RebateCallback callback) {
        SessionTracker.getInstance().record("pa_fail_consume_rebate_config");
        notifyResult(callback, new ApiResponse<>(response.getCode()));
    }

    /**
     * Copies the order id, payed order and note from the first server item into the caller's
     * entity, then routes on the caller's pay type. Types 25 and 26 go to the two-argument
     * startQrCodeRecharge and 27 to the Activity overload; both get the server item. Any other
     * type goes to startMoneyRecharge with the updated caller entity. A null or empty list is
     * treated as a failure carrying the response's code.
     */
    private void handleRechargeList(Activity activity, final KSRechargeEntity rechargeEntity,
                                    final PagedResponse<KSRechargeEntity> response,
                                    RechargeCallback callback) {
        List<KSRechargeEntity> list = response.getItems();
        if (list != null && !list.isEmpty()) {
            KSRechargeEntity res = list.get(0);
            rechargeEntity.setOrderId(res.getOrderId());
            rechargeEntity.setPayedOrder(res.getPayedOrder());
            rechargeEntity.setNote(res.getNote());
            // intValue() on a null pay type throws NullPointerException, so the entity must have
            // its pay type set before recharge.
            if (rechargeEntity.getPayedType().intValue() == 26 || rechargeEntity.getPayedType().intValue() == 25) {
                startQrCodeRecharge(res, callback);
                return;
            } else if (rechargeEntity.getPayedType().intValue() == 27) {
                startQrCodeRecharge(activity, res, callback);
                return;
            } else {
                startMoneyRecharge(activity, rechargeEntity, callback);
                return;
            }
        }
        onRechargeFailed(response, callback);
    }

    /**
     * Used both for server failures and for empty order lists. It forwards the code and message,
     * then records event "19", a RECHARGE FAILURE point log and an analytics fail event. For
     * example, code 500 is logged as "errNum=500".
     */
    private void onRechargeFailed(final PagedResponse<KSRechargeEntity> response, RechargeCallback callback) {
        SessionTracker.getInstance().record("pa_fail_recharge");
        ApiResponse<KSRechargeEntity> r = new ApiResponse<>(response.getCode());
        r.setMessage(response.getMessage());
        notifyResult(callback, r);
        eventReporter.logEvent("19");
        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.RECHARGE, KSPointLogEntity.NoxActionStatus.FAILURE, "errNum=" + response.getCode()));
        analytics.trackEvent("recharge", "fail");
    }

    /**
     * Returns result code 6 with the server's item as data, the same result as the overload
     * without an Activity.
     */
    private void startQrCodeRecharge(Activity activity, KSRechargeEntity entity, RechargeCallback callback) {
        SessionTracker.getInstance().record("pa_qr_code_recharge_" + entity.getPayedType());
        ApiResponse<KSRechargeEntity> ar = new ApiResponse<>(6);
        ar.setData(entity);
        notifyResult(callback, ar);
    }

    private void startQrCodeRecharge(KSRechargeEntity entity, RechargeCallback callback) {
        SessionTracker.getInstance().record("pa_qr_code_recharge_" + entity.getPayedType());
        ApiResponse<KSRechargeEntity> ar = new ApiResponse<>(6);
        ar.setData(entity);
        notifyResult(callback, ar);
    }

    /**
     * Picks a PayChannel from the factory by pay type and starts payment with a listener that maps
     * the four channel outcomes to result codes: success 1614, failure 1611, pending 1613 and
     * cancel 1612. If the factory or pay throws PayException, the callback gets 1611 and failure
     * reports are sent under event "19" with the order id.
     */
    private void startMoneyRecharge(Activity activity, KSRechargeEntity entity, RechargeCallback callback) {
        SessionTracker.getInstance().record("pa_recharge");
        try {
            payChannel = PayChannelFactory.getFactory(session).getChannel(activity, entity.getPayedType().intValue());
            HeartBeatListener<KSRechargeEntity> listener = new HeartBeatListener<KSRechargeEntity>() {
                @Override
                public void onSuccess(ApiResponse<KSRechargeEntity> r) {
                    SessionTracker.getInstance().record("pa_success_money_recharge");
                    // Reuses the channel's response, so its data is kept and only the code and
                    // message are overwritten.
                    r.setCode(1614);
                    r.setMessage(PayErrorMessages.getMessage(1614));
                    notifyResult(callback, r);
                }

                @Override
                public void onFailure(ApiResponse<KSRechargeEntity> r) {
                    SessionTracker.getInstance().record("pa_fail_money_recharge");
                    // resultCode is shared state that recharge resets to 1601; after a failed
                    // channel payment it holds 1611.
                    resultCode = 1611;
                    r.setCode(resultCode);
                    r.setMessage(PayErrorMessages.getMessage(resultCode));
                    notifyResult(callback, r);
                }


                @Override
                public void onPending(ApiResponse<KSRechargeEntity> r) {
                    SessionTracker.getInstance().record("pa_waitting_money_recharge");
                    // Pending and cancel send a fresh response, so any data from the channel is
                    // not passed on.
                    ApiResponse<KSRechargeEntity> ar = new ApiResponse<>(1613);
                    notifyResult(callback, ar);
                }

                @Override
                public void onCancel(ApiResponse<KSRechargeEntity> r) {
                    SessionTracker.getInstance().record("pa_cancel_money_recharge");
                    ApiResponse<KSRechargeEntity> ar = new ApiResponse<>(1612);
                    notifyResult(callback, ar);
                    // Only cancel, not success or pending, triggers the recharge reports inside
                    // this listener; cancel is logged under event "20" with the order id.
                    eventReporter.logEvent("20", "orderId=" + entity.getOrderId());
                    pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.RECHARGE, KSPointLogEntity.NoxActionStatus.CANCEL, "orderId=" + entity.getOrderId()));
                    analytics.trackResult("recharge", "cancel", "orderId=" + entity.getOrderId());
                }
            };
            payChannel.pay(entity, listener);
        } catch (PayException e) {
            SessionTracker.getInstance().record("pa_error_money_recharge");
            e.printStackTrace();
            // The failure result carries no entity or message, only code 1611.
            notifyResult(callback, new ApiResponse(1611));
            eventReporter.logEvent("19", "orderId=" + entity.getOrderId());
            pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.RECHARGE, KSPointLogEntity.NoxActionStatus.FAILURE, "orderId=" + entity.getOrderId()));
            analytics.trackResult("recharge", "fail", "orderId=" + entity.getOrderId());
        }

    }

    /**
     * Logs event "23" and the failure reports before notifying. It returns the server's code with
     * the caller's entity as data but, unlike onConsumeFailed, not the server's message.
     */
    private void onConsumeSubmitFailed(final PagedResponse<KSConsumeEntity> response, final KSConsumeEntity entity, final ConsumeFinishCallback callback) {
        SessionTracker.getInstance().record("pa_fail_submit_consume");
        eventReporter.logEvent("23", "orderId=" + entity.getOrderId());
        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.CONSUME, KSPointLogEntity.NoxActionStatus.FAILURE, "orderId=" + entity.getOrderId()));
        analytics.trackResult("consume", "fail", "orderId=" + entity.getOrderId());
        ApiResponse<KSConsumeEntity> r = new ApiResponse<>(response.getCode());
        r.setData(entity);
        notifyResult(callback, r);
    }

    /**
     * Notifies first with the code, message and caller entity, then logs the same failure reports
     * as onConsumeSubmitFailed.
     */
    private void onConsumeFailed(final PagedResponse<KSConsumeEntity> response, final KSConsumeEntity entity, final ConsumeFinishCallback callback) {
        SessionTracker.getInstance().record("pa_fail_consume");
        ApiResponse<KSConsumeEntity> r = new ApiResponse<>(response.getCode());
        r.setData(entity);
        r.setMessage(response.getMessage());
        notifyResult(callback, r);
        eventReporter.logEvent("23", "orderId=" + entity.getOrderId());
        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.CONSUME, KSPointLogEntity.NoxActionStatus.FAILURE, "orderId=" + entity.getOrderId()));
        analytics.trackResult("consume", "fail", "orderId=" + entity.getOrderId());
    }

    /**
     * Unbinds through the application context, the same one bindPaymentService binds with. If
     * stopping or unbinding throws, the exception is dropped and the field stays set, so a later
     * call tries again.
     */
    public void unbindPaymentService() {
        SessionTracker.getInstance().record("pa_unbind_pay_service");
        if (payResultConnection != null) {
            try {
                Logger.debug("NoxPaymentAgent", "unbind");
                PayResultService.stop();
                hostContext.getApplicationContext().unbindService(payResultConnection);
                payResultConnection = null;
            } catch (Exception e) {
            }
        }
    }


    /**
     * A zero page or size is replaced with a default: page 0 becomes 1 and size 0 becomes 10, so
     * queryMyOrders(0, 0, cb) asks for page 1 of 10 orders. Other values, including negatives,
     * pass through unchanged. The uid comes from the session's current user.
     */
    public void queryMyOrders(final int page, final int pageSize, PaymentApi callback) {
        int pageNum;
        int size;
        if (page == 0) {
            pageNum = 1;
        } else {
            pageNum = page;
        }
        if (pageSize == 0) {
            size = 10;
        } else {
            size = pageSize;
        }
        KSMyOrderEntity param = new KSMyOrderEntity();
        param.setPageNum(pageNum);
        param.setPageSize(size);
        param.setUid(session.getUser().getUid());
        orderApi.queryOrders(param, new ResponseCallback<KSMyOrderEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSMyOrderEntity> response) {
                if (response.getCode() == 0) {
                    List<KSMyOrderEntity> data = response.getItems();
                    // A null list becomes an empty one, so a successful result always carries a
                    // non-null list.
                    if (data == null) data = new ArrayList<>();
                    ApiResponse<List<KSMyOrderEntity>> apiResponse = new ApiResponse<>(0);
                    // The page size and total come from the server response, not from the
                    // requested values.
                    apiResponse.setType(2);
                    apiResponse.setData(data);
                    apiResponse.setPageSize(response.getPageSize());
                    apiResponse.setTotal(response.getTotal());
                    notifyResult(callback, apiResponse);
                } else {
                    // A non-zero code is routed to onFailure, so every failure reaches the caller
                    // as 2201 and the server's code is not kept.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(PagedResponse<KSMyOrderEntity> response) {
                ApiResponse<List<KSMyOrderEntity>> apiResponse = new ApiResponse<>(2201);
                notifyResult(callback, apiResponse);
            }
        });
    }

    /**
     * Logs the start under event "21" using the caller's order id before the server assigns one.
     * Type 1 uses rechargeApi.consume and any other type uses consumeAsync; both share one
     * callback.
     */
    public void consume(int type, final KSConsumeEntity entity, final ConsumeFinishCallback callback) {
        SessionTracker.getInstance().record("pa_consume");
        eventReporter.logEvent("21", "orderId=" + entity.getOrderId());
        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.CONSUME, KSPointLogEntity.NoxActionStatus.START, "orderId=" + entity.getOrderId()));
        analytics.trackResult("consume", "start", "orderId=" + entity.getOrderId());
        ResponseCallback<KSConsumeEntity> responseCallback = new ResponseCallback<KSConsumeEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSConsumeEntity> response) {
                List<KSConsumeEntity> list = response.getItems();
                // On success, the server's order id and price and the session uid are written into
                // the caller's entity, which is passed to callback.finish with code 0.
                if (list != null && !list.isEmpty()) {
                    SessionTracker.getInstance().record("pa_success_consume");
                    final KSConsumeEntity consumeEntity = list.get(0);
                    ApiResponse<KSConsumeEntity> apiResponse = new ApiResponse<>(0);
                    entity.setOrderId(consumeEntity.getOrderId());
                    entity.setGoodsPrice(consumeEntity.getGoodsPrice());
                    entity.setUid(session.getUser().getUid());
                    apiResponse.setData(entity);
                    callback.finish(apiResponse);
                    return;
                }
                // Setting the code on the server response makes onConsumeFailed report 1532 when
                // the list is null or empty.
                response.setCode(1532);
                onConsumeFailed(response, entity, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSConsumeEntity> response) {
                onConsumeFailed(response, entity, callback);
            }

        };
        if (type == 1) {
            rechargeApi.consume(entity, responseCallback);
        } else {
            rechargeApi.consumeAsync(entity, responseCallback);
        }

    }

    /**
     * Resets resultCode to 1601 and logs the start, with the whole entity string in the point log,
     * before asking the server for an order tied to associatedId. A successful response can still
     * fail in handleRechargeList if its list is empty.
     */
    public void recharge(final Activity activity, final KSRechargeEntity entity, int associatedId, final RechargeCallback callback) {
        SessionTracker.getInstance().record("pa_recharge");
        resultCode = 1601;
        eventReporter.logEvent("17");
        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.RECHARGE, KSPointLogEntity.NoxActionStatus.START, entity.toString()));
        analytics.trackEvent("recharge", "start");
        rechargeApi.recharge(entity, associatedId, new ResponseCallback<KSRechargeEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSRechargeEntity> response) {
                handleRechargeList(activity, entity, response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSRechargeEntity> response) {
                onRechargeFailed(response, callback);
            }
        });
    }

    /**
     * Reads the entity from the PendingCallback, passes it to PayResultService as the
     * "rechargeEntity" extra and binds with BIND_AUTO_CREATE. Success fills the PendingCallback
     * with code 0 and data; failure sets 1603. Both then post it to the handler as MSG_PAY_RESULT.
     * Pending and cancel only record a tracker key and post nothing, so the PendingCallback is not
     * delivered in those cases.
     */
    public void bindPaymentService(final PendingCallback<KSRechargeEntity> callback) {
        SessionTracker.getInstance().record("pa_bind_pay_service");
        final KSRechargeEntity rechargeEntity = callback.getEntity();
        HeartBeatListener<KSRechargeEntity> listener = new HeartBeatListener<KSRechargeEntity>() {
            @Override
            public void onSuccess(ApiResponse<KSRechargeEntity> r) {
                SessionTracker.getInstance().record("pa_success_pay_service_ask");
                callback.setCode(0);
                callback.setData(r.getData());
                // Each report uses the data's string form, or an empty string when the data is
                // null.
                eventReporter.logEvent("18", r.getData() != null ? r.getData().toString() : "");
                pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.RECHARGE, KSPointLogEntity.NoxActionStatus.SUCCESS, r.getData() != null ? r.getData().toString() : ""));
                analytics.trackResult("recharge", "success", r.getData() != null ? r.getData().toString() : "");
                handler.obtainMessage(PaymentContext.MSG_PAY_RESULT, callback).sendToTarget();
            }

            @Override
            public void onFailure(ApiResponse<KSRechargeEntity> r) {
                SessionTracker.getInstance().record("pa_fail_pay_service_ask");
                eventReporter.logEvent("19", r.getData() != null ? r.getData().toString() : "");
                pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.RECHARGE, KSPointLogEntity.NoxActionStatus.FAILURE, r.getData() != null ? r.getData().toString() : ""));
                analytics.trackResult("recharge", "fail", r.getData() != null ? r.getData().toString() : "");
                callback.setCode(1603);
                // Only pay type 21 gets the fixed message on failure; other types and a null
                // entity leave the message untouched.
                if (rechargeEntity != null) {
                    int channel = rechargeEntity.getPayedType().intValue();
                    if (channel == 21) {
                        callback.setMessage("建议安装支付宝客户端，流程更顺畅！");
                    }
                }
                handler.obtainMessage(PaymentContext.MSG_PAY_RESULT, callback).sendToTarget();
            }

            @Override
            public void onPending(ApiResponse<KSRechargeEntity> r) {
                SessionTracker.getInstance().record("pa_pending_pay_service_ask");
            }

            @Override
            public void onCancel(ApiResponse<KSRechargeEntity> r) {
                SessionTracker.getInstance().record("pa_cancel_pay_service_ask");
            }
        };
        Intent intent = new Intent(hostContext, PayResultService.class);
        intent.putExtra("rechargeEntity", rechargeEntity);
        // Stored so that unbindPaymentService can stop the service and release this binding.
        payResultConnection = new PayResultService.ResultConnection(session, listener);
        hostContext.getApplicationContext().bindService(intent, payResultConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fills the app id, name and channel number from the app entity, and the uid from the session,
     * before sending. On success the server's first item, not the caller's entity, is returned
     * with code 0 through finish. A null or empty list sets code 1 and takes the failure path,
     * which returns only the code.
     */
    public void thirdConsume(final KSThirdConsumeEntity entity, final ThirdConsumeCallback callback) {
        entity.setAppId(getEntity().getAppId());
        entity.setAppName(getEntity().getAppName());
        entity.setChannelNum(getEntity().getChannelNum());
        entity.setUid(session.getUser().getUid());
        rechargeApi.thirdConsume(entity, new ResponseCallback<KSThirdConsumeEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSThirdConsumeEntity> response) {
                List<KSThirdConsumeEntity> list = response.getItems();
                if (list != null && !list.isEmpty()) {
                    SessionTracker.getInstance().record("pa_success_consume");
                    KSThirdConsumeEntity consumeEntity = list.get(0);
                    ApiResponse<KSThirdConsumeEntity> apiResponse = new ApiResponse<>(0);
                    apiResponse.setData(consumeEntity);
                    callback.finish(apiResponse);
                    return;
                }
                response.setCode(1);
                onThirdConsumeFailed(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSThirdConsumeEntity> response) {
                onThirdConsumeFailed(response, callback);
            }
        });
    }

    private void onThirdConsumeFailed(final PagedResponse<KSThirdConsumeEntity> response, ThirdConsumeCallback callback) {
        ApiResponse<KSThirdConsumeEntity> r = new ApiResponse<>(response.getCode());
        notifyResult(callback, r);
    }

    /**
     * Both outcomes are handled by onConsumeRebateResult and onConsumeRebateFailed, which record
     * their own tracker keys.
     */
    public void queryConsumeRebateConfig(RebateCallback callback) {
        SessionTracker.getInstance().record("pa_consume_rebate_config");
        rechargeApi.queryConsumeRebateConfig(new ResponseCallback<KSAppActiveConsumeRebateEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppActiveConsumeRebateEntity> response) {
                onConsumeRebateResult(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppActiveConsumeRebateEntity> response) {
                onConsumeRebateFailed(response, callback);
            }
        });
    }

    /**
     * Succeeds only when the first returned item has consume status 2. It then copies the status,
     * order time, server uid and rebate coin into the caller's entity, notifies with code 0 and
     * logs event "22".
     */
    public void submitConsume(final KSConsumeEntity entity, int payed, final ConsumeFinishCallback callback) {
        SessionTracker.getInstance().record("pa_submit_consume");
        rechargeApi.submitConsume(entity, new ResponseCallback<KSConsumeEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSConsumeEntity> response) {
                List<KSConsumeEntity> list = response.getItems();
                if (list != null && !list.isEmpty()) {
                    KSConsumeEntity resultEntity = list.get(0);
                    if (resultEntity.getConsumeStatus().intValue() == 2) {
                        SessionTracker.getInstance().record("pa_success_submit_consume");
                        final ApiResponse<KSConsumeEntity> r = new ApiResponse<>(0);
                        entity.setConsumeStatus(resultEntity.getConsumeStatus());
                        entity.setOrderTime(resultEntity.getOrderTime());
                        entity.setUid(resultEntity.getUid());
                        entity.setRebateExCoin(resultEntity.getRebateExCoin());
                        r.setData(entity);
                        notifyResult(callback, r);
                        eventReporter.logEvent("22", "orderId=" + entity.getOrderId());
                        pointLogger.report(pointLogger.buildActionLog(PointLogBuilder.ActionType.CONSUME, KSPointLogEntity.NoxActionStatus.SUCCESS, "orderId=" + entity.getOrderId()));
                        analytics.trackResult("consume", "success", "orderId=" + entity.getOrderId());
                        return;
                    }
                }
                // Reached for a null or empty list or any status other than 2, for example 1. The
                // code is overwritten to 1503 before onConsumeSubmitFailed reports it.
                response.setCode(1503);
                onConsumeSubmitFailed(response, entity, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSConsumeEntity> response) {
                onConsumeSubmitFailed(response, entity, callback);
            }
        });
    }
}
