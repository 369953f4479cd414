/*
 * Runs two background loops inside a bound Android service, each sending heartbeat requests
 * through UserSessionManager. One loop runs on a fixed one-minute period. The other is a timed
 * loop whose period follows the server clock, and it is created only when the binding intent does
 * not mark the user as adult. onBind reads the serialized entity and the "isAdult" extra and
 * builds the thread objects with their callbacks; ServiceConnector.onServiceConnected then calls
 * startReporting, which stores the session and listener, clears the stop flags and starts any
 * thread still unstarted. Each loop sets its busy flag before pausing and sending, and only that
 * loop's callback clears it, so each loop has at most one request outstanding.
 */
package com.telvovex.sdk.user.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.telvovex.sdk.common.callback.HeartBeatListener;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.request.HeartBeatRequest;
import com.telvovex.sdk.user.session.UserSessionManager;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSUserHeartBeatEntity;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 用户心跳上报。
 */
public class UserOnlineReportService extends Service {

    /**
     * Pause before each timed report after the first. It is static and volatile because the timed
     * callback rewrites it while the loop thread reads it; a new value takes effect from the next
     * pause.
     */
    private static volatile long timedIntervalMs = 10 * 60 * 1000;
    /**
     * Fixed one-minute pause between heartbeat rounds; nothing here changes it.
     */
    private static long heartBeatIntervalMs = 60 * 1000;
    /**
     * Shared by every instance: once set, the timed loop exits at its next condition check;
     * startReporting sets it back to false.
     */
    public static volatile boolean timedReportStopped = false;
    /**
     * Same role as timedReportStopped but for the heartbeat loop; only stopAllReports sets it.
     */
    public static volatile boolean heartBeatStopped = false;


    /**
     * Cleared by onDestroy so both loops leave at their next condition check.
     */
    private volatile boolean running = true;
    /**
     * True from the moment the heartbeat loop begins a round until its callback reports success or
     * failure; while it is true the loop sends nothing.
     */
    private volatile boolean heartBeatBusy = false;
    /**
     * Same role as heartBeatBusy for the timed loop, cleared at the end of both timed callbacks.
     */
    private volatile boolean timedBusy = false;

    private HeartBeatListener<KSUserHeartBeatEntity> resultListener;

    /**
     * Lets the first round of each loop send without pausing; each flag is read and written only
     * by its own loop thread.
     */
    private boolean heartBeatFirst = true;
    private boolean timedFirst = true;


    /**
     * Stops only the timed loop, for every instance, until the next startReporting.
     */
    public static void stopTimedReport() {
        UserOnlineReportService.timedReportStopped = true;
    }

    /**
     * Stops both loops for every instance; startReporting clears both flags again.
     */
    public static void stopAllReports() {
        stopTimedReport();
        heartBeatStopped = true;
    }

    /**
     * 历史记录上报线程。
     */
    public class TimedReportThread extends Thread {
        private KSUserHeartBeatEntity heartBeatEntity;
        private ResponseCallback<KSUserHeartBeatEntity> callback;
        private volatile boolean stopped = false;

        public TimedReportThread(KSUserHeartBeatEntity heartBeatEntity,
                                 ResponseCallback<KSUserHeartBeatEntity> callback) {
            this.heartBeatEntity = heartBeatEntity;
            this.callback = callback;
        }

        /**
         * The stopped flag is checked only after the pause, so a cancelled thread finishes its
         * current pause, then returns without sending.
         */
        public void cancel() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // A round starts only while the service is running, timed reports are not stopped,
            // heartBeatEntity is present and no earlier timed request is still waiting on its
            // callback.
            while (UserOnlineReportService.this.running
                    && !UserOnlineReportService.timedReportStopped) {
                if (heartBeatEntity != null) {
                    if (!UserOnlineReportService.this.timedBusy) {
                        UserOnlineReportService.this.timedBusy = true;
                        try {
                            // The first round sends at once; each later one waits timedIntervalMs,
                            // read afresh, so the value set by the previous callback is used. An
                            // interrupt ends the wait early and the round goes on.
                            if (!UserOnlineReportService.this.timedFirst) {
                                Thread.sleep(UserOnlineReportService.timedIntervalMs);
                            }
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        // Checked after the pause so a thread cancelled during it never sends
                        // another request.
                        if (stopped) {
                            return;
                        }
                        UserOnlineReportService.this.timedFirst = false;
                        // Built with 1 as the second argument, where the heartbeat loop passes 2;
                        // the result goes to the timed callback built in onBind.
                        HeartBeatRequest request = HeartBeatRequest.createHeartBeatRequest(
                                UserOnlineReportService.this.userSession
                                , 1);
                        UserSessionManager.getInstance(
                                UserOnlineReportService.this.userSession)
                                .sendHeartBeat(request, heartBeatEntity, callback);
                    }
                }
            }
        }
    }

    /**
     * 1分钟一次的心跳上报。
     */
    public class HeartBeatThread extends Thread {
        private KSUserHeartBeatEntity heartBeatEntity;
        private ResponseCallback<KSUserHeartBeatEntity> callback;
        private volatile boolean stopped = false;


        public HeartBeatThread(KSUserHeartBeatEntity heartBeatEntity,
                               ResponseCallback<KSUserHeartBeatEntity> callback) {
            this.heartBeatEntity = heartBeatEntity;
            this.callback = callback;
        }

        public void cancel() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // Mirrors TimedReportThread.run with the fixed heartBeatIntervalMs pause, the
            // heartBeatBusy and heartBeatFirst flags, heartBeatStopped, and 2 as the request
            // argument.
            while (UserOnlineReportService.this.running
                    && !UserOnlineReportService.heartBeatStopped) {
                if (heartBeatEntity != null) {
                    if (!UserOnlineReportService.this.heartBeatBusy) {
                        UserOnlineReportService.this.heartBeatBusy = true;
                        try {
                            if (!UserOnlineReportService.this.heartBeatFirst) {
                                Thread.sleep(UserOnlineReportService.heartBeatIntervalMs);
                            }
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        if (stopped) {
                            return;
                        }
                        UserOnlineReportService.this.heartBeatFirst = false;
                        HeartBeatRequest request = HeartBeatRequest.createHeartBeatRequest(
                                UserOnlineReportService.this.userSession
                                , 2);
                        UserSessionManager.getInstance(
                                UserOnlineReportService.this.userSession)
                                .sendHeartBeat(request, heartBeatEntity, callback);
                    }
                }
            }
        }
    }


    /**
     * Set by startReporting before the threads are started, so each thread sees it when it builds
     * its first request.
     */
    private UserManager userSession;
    private HeartBeatThread heartBeatThread;
    private TimedReportThread timedReportThread;

    // Binder given to clients
    private final IBinder binder = new ServiceBinder();

    /**
     * The threads exist only after onBind. A second connection to the same binding finds them
     * already started and leaves them running.
     */
    public void startReporting(
            UserManager userSession
            , HeartBeatListener<KSUserHeartBeatEntity> resultListener) {
        this.userSession = userSession;
        this.resultListener = resultListener;
        // Both static flags are reset so reporting resumes after an earlier stopTimedReport or
        // stopAllReports.
        UserOnlineReportService.heartBeatStopped = false;
        UserOnlineReportService.timedReportStopped = false;
        this.running = true;
        // Only a thread still in NEW state is started, because starting a Thread twice throws
        // IllegalThreadStateException.
        if (this.heartBeatThread != null && this.heartBeatThread.getState() == Thread.State.NEW) {
            this.heartBeatThread.start();
        }
        if (this.timedReportThread != null && this.timedReportThread.getState() == Thread.State.NEW) {
            this.timedReportThread.start();
        }
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class ServiceBinder extends Binder {
        public UserOnlineReportService getService() {
            // Return this instance so clients can call public methods
            return UserOnlineReportService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The entity arrives as a Serializable extra under "userHeartBeatEntity"; if it is absent,
        // both loops get null and send nothing. "isAdult" defaults to false, so without that extra
        // the timed loop is created.
        KSUserHeartBeatEntity heartBeatEntity = (KSUserHeartBeatEntity) intent
                .getSerializableExtra("userHeartBeatEntity");
        boolean isAdult = intent.getBooleanExtra("isAdult", false);
        ResponseCallback<KSUserHeartBeatEntity> timedCallback = new ResponseCallback<KSUserHeartBeatEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSUserHeartBeatEntity> response) {
                try {
                    // The server time is treated as epoch milliseconds and moved to 21:00:00.000
                    // of the same day in GMT+8, so untilNine is the signed distance to that
                    // moment. At 20:55 it is 300000, giving one minute; at 20:59:30 it is 30000,
                    // giving 10 seconds; at 21:05 it is -300000, giving one minute; at 15:00 it is
                    // 21600000, giving ten minutes.
                    long ts = response.getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    calendar.setTimeInMillis(ts);
                    calendar.set(Calendar.HOUR_OF_DAY, 21);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long nineCLK = calendar.getTimeInMillis();

                    Logger.debug("OnLineReportService","返回的时间戳？ "+ts);
                    Logger.debug("OnLineReportService","9点的时间戳？ "+nineCLK);


                    long untilNine = (nineCLK - ts);

                    Logger.debug("OnLineReportService","untilNine:"+untilNine);

                    // The first test catches everything more than a minute past 21:00, so the
                    // second covers only the window from one minute before to one minute after
                    // 21:00.
                    if (untilNine <= -60 * 1000) {
                        UserOnlineReportService.timedIntervalMs = 1 * 60 * 1000;
                    } else if (untilNine <= 1 * 60 * 1000) {
                        UserOnlineReportService.timedIntervalMs = 10 * 1000;
                    } else if (untilNine > 10 * 60 * 1000) {
                        UserOnlineReportService.timedIntervalMs = 10 * 60 * 1000;
                    } else {
                        UserOnlineReportService.timedIntervalMs = 1 * 60 * 1000;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug("OnLineReportService","timediff limit:"+UserOnlineReportService.timedIntervalMs);
                // On success the listener always gets code 0, whatever the response holds; the
                // failure path passes on the response's code and message.
                ApiResponse result = new ApiResponse<>(0);
                if (UserOnlineReportService.this.resultListener != null) {
                    UserOnlineReportService.this.resultListener.onSuccess(result);
                }
                // Clearing the flag lets the timed loop begin its next round; until one of the two
                // callbacks runs, no further timed report is sent.
                UserOnlineReportService.this.timedBusy = false;
            }

            @Override
            public void onFailure(PagedResponse<KSUserHeartBeatEntity> response) {
                ApiResponse result = new ApiResponse<>(response.getCode(), response.getMessage());
                if (UserOnlineReportService.this.resultListener != null) {
                    UserOnlineReportService.this.resultListener.onFailure(result);
                }
                UserOnlineReportService.this.timedBusy = false;
            }
        };
        // For adult users no timed thread is created here, so startReporting starts only the
        // heartbeat loop.
        if (!isAdult) {
            this.timedReportThread = new TimedReportThread(heartBeatEntity, timedCallback);
        }
        // The heartbeat callback only frees the loop for its next round and reports nothing to the
        // listener.
        this.heartBeatThread = new HeartBeatThread(heartBeatEntity, new ResponseCallback<KSUserHeartBeatEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSUserHeartBeatEntity> response) {
                UserOnlineReportService.this.heartBeatBusy = false;
            }

            @Override
            public void onFailure(PagedResponse<KSUserHeartBeatEntity> response) {
                UserOnlineReportService.this.heartBeatBusy = false;
            }
        });


        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Neither thread is interrupted: a thread in its pause wakes at the end of it, sees
        // stopped, and returns without sending.
        this.running = false;

        if (this.timedReportThread != null) {
            this.timedReportThread.cancel();
            this.timedReportThread = null;
        }
        if (this.heartBeatThread != null) {
            this.heartBeatThread.cancel();
            this.heartBeatThread = null;
        }

    }

    public static class ServiceConnector implements ServiceConnection {
        UserManager session;
        HeartBeatListener<KSUserHeartBeatEntity> resultListener;

        public ServiceConnector(UserManager session
                , HeartBeatListener<KSUserHeartBeatEntity> resultListener) {
            this.session = session;
            this.resultListener = resultListener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                // The cast holds only when the binder is this service's own ServiceBinder, as with
                // a same-process binding.
                ServiceBinder binder = (ServiceBinder) service;
                UserOnlineReportService onlineService = binder.getService();
                if (onlineService != null) {
                    onlineService.startReporting(this.session, this.resultListener);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


}
