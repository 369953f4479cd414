/*
 * Polls the server for the final status of one recharge order and reports each answer to a
 * HeartBeatListener. A client binds with the order in the intent's "rechargeEntity" extra. onBind
 * builds a PollingTask around that order and tunes its timing from the pay type. ResultConnection
 * then calls start() through LocalBinder, which stores the context and listener and launches or
 * rewinds the thread. The thread sends a query, sleeps per its interval table and repeats while
 * pending is true; the query callback updates pending and requesting, while the static stopped
 * flag or a replaced poller ends the loop early.
 */
package com.telvovex.sdk.payment.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.error.PayErrorMessages;
import com.telvovex.sdk.payment.request.PayRequest;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSRechargeEntity;

import java.util.List;

public class PayResultService extends Service {
    /**
     * Set by start() and read by the polling thread to build each query, so start() must run
     * before the thread does.
     */
    private PaymentContext payment;
    /**
     * Created anew on each bind in onBind; onDestroy clears it, and run() stops once this no
     * longer points at its own thread.
     */
    private PollingTask poller;
    /**
     * Receives every outcome; assigned in start(), so it is null until the binder's start() call.
     */
    HeartBeatListener<KSRechargeEntity> callback;
    // 控制是否需要Polling，请注意用法：stopped == true表示不启动Polling
    private static boolean stopped;
    /**
     * pending keeps run()'s loop going and is cleared only by status 2 or a non-1002 failure.
     * requesting is true from a query's send until its callback, so at most one query is
     * outstanding, and loop passes during that time sleep without sending.
     */
    private boolean pending = true, requesting = false;
    private final IBinder binder = new LocalBinder();

    public PayResultService() {
    }

    /**
     * Static, so it halts polling for every instance; a loop sees it at its next pass, and the
     * next start() clears it again.
     */
    public static void stop() {
        stopped = true;
    }

    /**
     * Pay type 50 may carry its own schedule in extraA as comma-separated milliseconds:
     * "1000,2000,3000" gives intervals {1000, 2000, 3000} and 3 attempts. A value with no comma
     * after its first character, or one that fails to parse, leaves the defaults in place, because
     * setIntervals runs only after every entry has parsed.
     */
    private synchronized void configurePoller(KSRechargeEntity entity) {
        if (entity != null && entity.getPayedType() != null) {
            if (entity.getPayedType() == 50) {
                String extra = entity.getExtraA();
                if (extra != null && !extra.equals("")) {
                    try {
                        if (extra.indexOf(",") > 0) {
                            String[] times = entity.getExtraA().split(",");
                            int n = times.length;
                            int[] intervals = new int[n];
                            for (int i = 0; i < n; i++) {
                                intervals[i] = Integer.parseInt(times[i]);
                            }
                            poller.setIntervals(intervals);
                            poller.setMaxAttempts(intervals.length);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // Types 25, 26 and 27 poll every 5000 ms for 132 rounds, 660000 ms or about 11 minutes
            // in all.
            int payType = entity.getPayedType();
            if (payType == 26 || payType == 25 || payType == 27) {
                // 这几种支付方式使用单独的轮询策略
                if (poller != null) {
                    int size = 132;
                    poller.setMaxAttempts(size);
                    int[] intervals = new int[size];
                    for (int i = 0; i < intervals.length; i++) {
                        intervals[i] = 5000;
                    }
                    poller.setIntervals(intervals);
                }
            } else if (payType == 27) {
                poller.setMaxAttempts(4);
            }
        }
    }

    /**
     * Must follow onBind, which creates poller. A thread that is still alive only has its attempt
     * counter rewound, since a Thread can be started just once; otherwise start() launches it.
     */
    public void start(PaymentContext payment, HeartBeatListener<KSRechargeEntity> callback) {
        this.payment = payment;
        this.callback = callback;
        stopped = false;
        if (poller.isAlive()) {
            // 已经在验证状态，启动时重置状态，不能重建线程
            poller.reset();
        } else {
            // 重新开始验证
            poller.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("PayResultService", "OnBind");
        // The same object goes into every report, and a successful query writes the server's
        // status and paid time back into it.
        final KSRechargeEntity rechargeEntity = (KSRechargeEntity) intent
                .getSerializableExtra("rechargeEntity");
        ResponseCallback<KSRechargeEntity> responseCallback = new ResponseCallback<KSRechargeEntity>() {

            // Only the first item is read. Status 2 ends polling with success, status 1 reports
            // pending and keeps polling, and any other status goes to onFailure below with the
            // same response. An empty list reports 1611 but leaves pending unchanged, so polling
            // goes on.
            @Override
            public void onSuccess(PagedResponse<KSRechargeEntity> response) {
                List<KSRechargeEntity> list = response.getItems();
                if (!list.isEmpty()) {
                    KSRechargeEntity entity = list.get(0);
                    Integer payStatus = entity.getPayedStatus();
                    rechargeEntity.setPayedStatus(entity.getPayedStatus());
                    rechargeEntity.setPayedTime(entity.getPayedTime());
                    ApiResponse<KSRechargeEntity> apiResponse = new ApiResponse<KSRechargeEntity>();
                    apiResponse.setStatus(payStatus);
                    apiResponse.setData(rechargeEntity);
                    if (payStatus.equals(2)) {
                        pending = false;
                        callback.onSuccess(apiResponse);
                        Logger.debug("PayResultService",
                                "nox_order of " + entity.getOrderId() + " status = " + payStatus + " result of SUCCESS");
                    } else if (payStatus.equals(1)) {
                        //loop
                        callback.onPending(apiResponse);
                        pending = true;
                        Logger.debug("PayResultService",
                                "nox_order of " + entity.getOrderId() + " status = " + payStatus + " result of PENDING");
                    } else {
                        // 其它状态统一作为失败
                        onFailure(response);
                        Logger.debug("PayResultService",
                                "nox_order of " + entity.getOrderId() + " status = " + payStatus + " result of FAIL");
                    }
                } else {
                    Logger.debug("PayResultService",
                            "nox_order of " + rechargeEntity.getOrderId() + " result of EMPTY");
                    ApiResponse<KSRechargeEntity> apiResponse = new ApiResponse<KSRechargeEntity>(1611);
                    callback.onFailure(apiResponse);
                }
                // Cleared only after reporting, so the next loop pass may send another query.
                requesting = false;
            }

            @Override
            public void onFailure(PagedResponse<KSRechargeEntity> response) {
                // 1002视为处理中，继续Polling；其它错误停止Polling
                if (response.getErrorCode() == 1002) {
                    ApiResponse<KSRechargeEntity> apiResponse = new ApiResponse<KSRechargeEntity>();
                    apiResponse.setStatus(1002);
                    apiResponse.setData(rechargeEntity);
                    callback.onPending(apiResponse);
                    pending = true;
                    Logger.debug("PayResultService",
                            "nox_order of " + rechargeEntity.getOrderId() + " status = 1002 result of PENDING");

                } else {
                    Logger.debug("PayResultService",
                            "nox_order of " + rechargeEntity.getOrderId() + " result of FAIL");
                    pending = false;
                    // The status carries the server's error code, and the data is the order object
                    // rather than server data.
                    ApiResponse<KSRechargeEntity> apiResponse = new ApiResponse<KSRechargeEntity>();
                    apiResponse.setStatus(response.getErrorCode());
                    apiResponse.setData(rechargeEntity);
                    callback.onFailure(apiResponse);
                }
                requesting = false;
            }
        };
        // A new thread is made on each bind; an older thread sees poller != this and quits at its
        // next pass.
        poller = new PollingTask(rechargeEntity, responseCallback);
        // Tuning must happen before start() launches the thread, because run() reads the interval
        // table once at entry; maxAttempts, by contrast, is re-read on every pass.
        configurePoller(rechargeEntity);
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug("PayResultService", "OnCreate");
        super.onCreate();
    }

    /**
     * An unbound service is destroyed, and its poller ends at its next pass even when a later
     * order's start() has cleared stopped.
     */
    @Override
    public void onDestroy() {
        poller = null;
        super.onDestroy();
    }

    /**
     * One pass may send one query, then sleeps intervals[attempt] and advances the counter whether
     * or not a query went out.
     */
    public class PollingTask extends Thread {
        private int[] intervals;
        private int attempt = 0;
        private int maxAttempts = 3;
        KSRechargeEntity entity;
        ResponseCallback<KSRechargeEntity> listener;

        public PollingTask(KSRechargeEntity entity, ResponseCallback<KSRechargeEntity> listener) {
            this.entity = entity;
            this.listener = listener;
            this.attempt = 0;
        }

        /**
         * Called from start() on the caller's thread while run() may be reading attempt; the count
         * starts from zero and the full schedule is used again.
         */
        public void reset() {
            // 重置游标
            attempt = 0;
        }

        public void setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        public void setIntervals(int[] intervals) {
            this.intervals = intervals;
        }

        /**
         * Falls back to five steps from 500 to 7500 ms when no table, or an empty one, was set.
         */
        public int[] getIntervals() {
            if (intervals == null || intervals.length == 0)
                return new int[]{500, 1500, 3500, 5500, 7500};
            else
                return intervals;
        }

        /**
         * With the defaults (3 attempts, {500, 1500, 3500, 5500, 7500}) and prompt replies,
         * queries go out at attempts 0, 1, 2 and 3, after sleeps of 500, 1500 and 3500 ms, and the
         * query at attempt 3 triggers the timeout right after it is sent.
         */
        @Override
        public void run() {
            boolean flag = false;
            int[] intervals = getIntervals();
            for (; pending; ) {
                // 判断是否处于暂停状态
                if (stopped || poller != this) {
                    break;
                }

                // Skipped while a reply is outstanding; the loop still sleeps and advances, so
                // slow replies use up the schedule.
                if (entity != null && !requesting) {
                    Logger.debug("PayResultService", "ask index of " + attempt);
                    SessionTracker.getInstance().record("pa_pay_service_ask" + attempt);
                    requesting = true;
                    try {
                        // The query carries only the order id and extraB, copied into a fresh
                        // entity.
                        KSRechargeEntity tmpEntity = new KSRechargeEntity();
                        tmpEntity.setOrderId(entity.getOrderId());
                        tmpEntity.setExtraB(entity.getExtraB());
                        Integer entityPayedType = entity.getPayedType();
                        // Type 50 uses the special query request; any other or missing type uses
                        // the normal one.
                        PayRequest request = entityPayedType != null
                                && entityPayedType.equals(50) ? PayRequest
                                .createSpecialQueryRequest(payment) : PayRequest.createQueryRequest(payment);
                        UserSessionManager.getInstance(payment).execute(request, tmpEntity, listener);
                    } catch (Exception e) {
                        Logger.error("PayResultService", e.getMessage());
                    }

                    // 轮询次数过多时，算作超时
                    if (attempt >= maxAttempts) {
                        flag = true;
                        break;
                    }
                }

                try {
                    // Second timeout path. With the defaults and no query ever sent, the counter
                    // reaches 5, which equals the table length, and the loop ends without indexing
                    // past the table.
                    if (attempt >= intervals.length) {
                        Logger.debug("PayResultService", "asking timeout when run count " + attempt);
                        flag = true;
                        break;
                    }
                    Logger.debug("PayResultService", "sleep time of " + intervals[attempt]);
                    Thread.sleep(intervals[attempt]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An interrupt only cuts the current sleep short; the counter still advances.
                attempt++;
            }
            // 如果是超时，统一处理
            if (flag) {
                Logger.debug("PayResultService", "PAY ASK TIME OUT");
                SessionTracker.getInstance().record("pa_timeout_pay_service_ask");
                PagedResponse<KSRechargeEntity> callbackResult = new PagedResponse<KSRechargeEntity>();
                callbackResult.setCode(1615);
                callbackResult.setMessage(PayErrorMessages
                        .getMessage(1615));
                // The timeout goes through the same failure callback as a server error, as a 1615
                // response with its message.
                listener.onFailure(callbackResult);
            }
        }
    }

    /**
     * Used with bindService. Once connected it casts the binder to LocalBinder, so it works only
     * for an in-process bind, and it starts polling with its stored context and listener.
     */
    public static class ResultConnection implements ServiceConnection {
        PaymentContext payment;
        HeartBeatListener<KSRechargeEntity> callback;

        public ResultConnection(PaymentContext payment,
                                HeartBeatListener<KSRechargeEntity> callback) {
            this.payment = payment;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("PayResultService", "onServiceConnected()");
            LocalBinder binder = (LocalBinder) service;
            binder.getService().start(payment, callback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug("PayResultService", "onServiceDisconnected()");
        }
    }

    /**
     * Returns the service instance itself, so a bound client calls its methods directly.
     */
    public class LocalBinder extends Binder {
        public PayResultService getService() {
            return PayResultService.this;
        }
    }
}
