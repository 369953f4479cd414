/*
 * Runs a floating ball shown in one of two overlay windows, an open ball or a narrow docked strip,
 * and keeps a dot on both in step with cached message counts. An int status records what is up:
 * this class sets -1 when idle or destroyed, 1 when the open ball is added, 3 when the heartbeat
 * finds it idle, 5 when the dock is added and 12 after a reset. updateUI takes state changes, the
 * heartbeat collapses an open ball left alone for three seconds, and dot polling repeats until
 * onDestroy. init must run before the window methods.
 */
package com.telvovex.sdk.ui.ball.controller;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.format.DensityUtils;
import com.telvovex.sdk.common.ui.format.ScreenInfo;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.callback.AppMsgUcCallback;
import com.telvovex.sdk.share.ShareController;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.ui.ball.animation.BallAnimator;
import com.telvovex.sdk.ui.ball.views.BallDockView;
import com.telvovex.sdk.ui.ball.views.BallOpenView;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppMsgUcEntity;

public class FloatWindowManager implements BallController {
    private static FloatWindowManager instance;
    private static final String TAG = FloatWindowManager.class.getName();
    private Context context;
    /**
     * Stamped by each updateUI call that changes state; the heartbeat measures idle time against
     * it.
     */
    public static long lastUpdateTime = System.currentTimeMillis();

    private BallOpenView openView;
    private WindowManager.LayoutParams openParams;

    private BallDockView dockView;
    private WindowManager.LayoutParams dockParams;

    private WindowManager windowManager;

    public ScreenInfo screen;
    /**
     * Distance in dp from the screen edge, converted to pixels with the screen density wherever
     * the ball is placed.
     */
    public static int edgeMargin = 16;
    private int status = -1;
    /**
     * Position shared by both views. init and resetStatus set it to the pixel margin plus half the
     * open ball's width, halfway down the screen.
     */
    public int []ballPosition = {0, 0};
    private WeakHandler handler = new WeakHandler<FloatWindowManager>(this);

    public boolean dotVisible;
    private Runnable heartbeatRunnable;

    private Runnable dotPollRunnable;
    private WealthContext wealthContext;
    private ShareController shareContext;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public FloatWindowManager() {
    }

    /**
     * Unlike showOpenBall, this path skips the expand animation but records status 1 and starts
     * the idle heartbeat.
     */
    private void showOpenBallWithStatus() {
        if (openView.getParent() != null) {
            return;
        }
        openView.setPosition(this.ballPosition);
        windowManager.addView(openView, getOpenLayoutParams());
        setStatus(1);
        scheduleHeartbeat();
    }

    private Runnable getDotPollRunnable() {
        if (dotPollRunnable == null) {
            dotPollRunnable = new Runnable() {
                @Override
                public void run() {
                    // No callback is passed here; this runnable reschedules itself below instead.
                    wealthContext.syncMsgList((AppMsgUcCallback) null);
                    refreshDot();
                    handler.postDelayed(getDotPollRunnable(), context.getResources().getInteger(ResourceUtils.getIntegerId(context, "nox_dot_poll_time")));
                }
            };
        }
        return dotPollRunnable;
    }

    // 1 when the ball is on the left half of the screen, 2 otherwise
    public int getDockSide(int[] ballPosition, ScreenInfo screen) {
        // On a 1080-pixel-wide screen, x = 540 gives 1 and x = 541 gives 2, because only positions
        // strictly past the middle count as right.
        int side = (ballPosition[0] > screen.screenWidth / 2) ?
                2 : 1;
        return side;
    }

    public WindowManager.LayoutParams getOpenLayoutParams() {
        // Built once and cached, so the size is the open view's measurement at the first call;
        // init creates the view before calling this.
        if (openParams == null) {
            openParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, overlay windows need TYPE_APPLICATION_OVERLAY; older releases
                // use TYPE_PHONE.
                openParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                openParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            openParams.format = PixelFormat.RGBA_8888;
            // The window is not focusable, and not touch modal, so touches outside the ball pass
            // to the windows beneath it.
            openParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            openParams.width = openView.getCalcWidth();
            openParams.height = openView.getCalcHeight();
            openParams.gravity = Gravity.START | Gravity.TOP;
            openParams.x = 0;
            openParams.y = 0;
        }
        return openParams;
    }


    public synchronized void setStatus(int status) {
        if (status == 1) {
            Logger.log(TAG, "setCurrentStatus:" + status);
        }
        Logger.log(TAG, "setCurrentStatus:" + status);
        this.status = status;
    }

    public void adjustPosition(ScreenInfo screenInfo) {
        int []newBallPosition = {0, 0};
        // The side is judged on the screen passed in, while the right-edge x uses the current
        // screen field. With a width of 1920, a 32 px margin and a 100 px ball, a right-side ball
        // moves to 1920 - (32 + 50) = 1838. A left-side ball keeps its x.
        if (getDockSide(ballPosition, screenInfo) == 1) {
            newBallPosition[0] = ballPosition[0];
        } else {
            newBallPosition[0] = screen.screenWidth - (DensityUtils.dip2px(edgeMargin, screen.density) + openView.getCalcWidth() / 2);
        }
        newBallPosition[1] = screen.screenHeight / 2;

        ballPosition = newBallPosition;
    }



    public void showOpenBall() {
        // The parent check makes repeat calls harmless, since adding a view that is already
        // attached throws.
        if (openView.getParent() != null) {
            return;
        }
        openView.setPosition(this.ballPosition);
        windowManager.addView(openView, getOpenLayoutParams());
        // Only this show path animates, and it leaves the status as updateUI found it.
        openView.animate(BallAnimator.Direction.EXPAND);
    }

    public void updateOpenBall() {
        if (openView.getParent() == null) {
            return;
        }
        windowManager.updateViewLayout(openView, getOpenLayoutParams());
    }

    public void removeOpenBall() {
        // Removing a view that is not attached throws, so a call for an unattached view returns
        // early.
        if (openView.getParent() == null) {
            return;
        }
        windowManager.removeView(openView);
    }

    public WindowManager.LayoutParams getDockLayoutParams() {
        if (dockParams == null) {
            dockParams = new WindowManager.LayoutParams();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dockParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                dockParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            dockParams.format = PixelFormat.RGBA_8888;
            dockParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            //Only a third of the dock button is shown
            dockParams.width = dockView.getCalcWidth() / 3;
            dockParams.height = dockView.getCalcHeight();
            dockParams.gravity = Gravity.START | Gravity.TOP;
            dockParams.x = 0;
            dockParams.y = 0;
        }
        return dockParams;
    }

    public void showDockBall() {
        if (dockView.getParent() != null) {
            return;
        }
        dockView.updatePosition(ballPosition);
        windowManager.addView(dockView, getDockLayoutParams());
        // Status 5 tells resetStatus and onConfigurationChanged that the dock, not the open ball,
        // is on screen.
        setStatus(5);
    }

    public void updateDockBall() {
        if (dockView.getParent() == null) {
            return;
        }
        windowManager.updateViewLayout(dockView, getDockLayoutParams());
    }


    public void removeDockBall() {
        if (dockView.getParent() == null) {
            return;
        }
        windowManager.removeView(dockView);
    }

    public void scheduleHeartbeat() {
        // Removing any pending run first keeps one heartbeat queued, however often the open ball
        // is shown.
        handler.removeCallbacks(heartbeatRunnable);
        handler.postDelayed(getHeartbeatRunnable(), 3000L);
    }

    // 开始处理
    @Override
    public void init(Context context) {
        // Only the first context is kept, and later calls do nothing until onDestroy clears it.
        // The open view is created before the position and both layout params, because they use
        // its measured width.
        if (this.context == null) {
            this.context = context;
            wealthContext = (WealthContext)ContextRegistry.get("wealth_context");
            shareContext = (ShareController)(ContextRegistry.get("share_context"));
            screen = ScreenInfo.getInstance(context);
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);


            openView = new BallOpenView(context);
            ballPosition[0] = DensityUtils.dip2px(edgeMargin, screen.density) + openView.getCalcWidth() / 2;
            ballPosition[1] = screen.screenHeight / 2;

            getOpenLayoutParams();
            dockView = new BallDockView(context);

            getDockLayoutParams();
            openView.updateDotVisibility();
            dockView.updateDotVisibility();

            // Starts the dot polling chain once the first sync finishes.
            requestDotStatus();
        }
    }

    public synchronized int getStatus() {
        return this.status;
    }


    public void resetStatus() {
        Logger.log(TAG, "close read status:" + getStatus());
        // Statuses 1 to 4 mean the open ball window may be up and 5 means the dock is up; other
        // statuses have nothing to remove.
        if (getStatus() == 1 || getStatus() == 3 || getStatus() == 4 || getStatus() == 2) {
            removeOpenBall();
        } else if (getStatus() == 5) {
            removeDockBall();
        }

        setStatus(12);
        ballPosition[0] = DensityUtils.dip2px(edgeMargin, screen.density) + openView.getCalcWidth() / 2;
        ballPosition[1] = screen.screenHeight / 2;
    }


    public Runnable getHeartbeatRunnable() {
        if (heartbeatRunnable == null) {
            heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "heart read status:" + getStatus());
                    // Acts only if the ball is still freshly open and no state change arrived in
                    // the last three seconds. It then sets status 3, so updateUI(5) takes the
                    // collapse branch.
                    if (getStatus() == 1 && System.currentTimeMillis() - lastUpdateTime >= 3000L) {
                        setStatus(3);
                        updateUI(5);
                    }
                }
            };
        }
        return heartbeatRunnable;
    }

    public void requestDotStatus() {
        wealthContext.syncMsgList(new AppMsgUcCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgUcEntity> response) {
                // A response that arrives after onDestroy finds context null and starts no
                // polling.
                if (context != null) {
                    refreshDot();
                    handler.postDelayed(getDotPollRunnable(), context.getResources().getInteger(ResourceUtils.getIntegerId(context, "nox_dot_poll_time")));
                }
            }
        });
    }

    public boolean hasDot() {
        // The dot shows only for a positive sum of the cached message counts.
        int count = 0;
        for (KSAppMsgUcEntity dot : ContextCache.getInstance().getList("CACHE_KEY_DOT", KSAppMsgUcEntity.class, new java.util.ArrayList<KSAppMsgUcEntity>())) {
            // Cached counts of 2 and 0 sum to 2 and show the dot; an empty cache gives 0 and hides
            // it.
            count += TimeFormatter.toInt(dot.getMsgCount(), 0);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
    public void refreshDot() {
        boolean newValue = hasDot();
        // The views are told to update only when the value flips.
        if (dotVisible != newValue) {
            dotVisible = newValue;
            openView.updateDotVisibility();
            dockView.updateDotVisibility();
        }
    }

    @Override
    public void onConfigurationChanged() {
        // The old screen is kept so adjustPosition can judge the side on the layout the ball was
        // placed in.
        ScreenInfo oldScreen = screen;
        screen = ScreenInfo.reset(context);
        adjustPosition(oldScreen);
        // Only the window that is showing is moved to the new position.
        if (getStatus() == 1||getStatus() == 3||getStatus() == 4) {
            openView.syncPosition();
        } else if (getStatus() == 5) {
            dockView.syncPosition();
        }

        openView.getHorizontalBounds(true);
        openView.getVerticalBounds(true);
    }

    @Override
    public void onDestroy() {
        // Clearing context first stops a late sync response from rescheduling polling, and it lets
        // a later init build everything again.
        context = null;
        // Stops dot polling and the heartbeat, and takes both windows off the screen.
        handler.removeCallbacks(dotPollRunnable);
        handler.removeCallbacks(heartbeatRunnable);
        removeOpenBall();
        removeDockBall();
        // Status -1 lets the next updateUI(1) show the open ball again and restart its heartbeat.
        setStatus(-1);
    }

    @Override
    public synchronized void updateUI(int ballState) {

        Logger.log(TAG, "update UI read status:" + getStatus());
        Logger.log(TAG, "ball update status:" + ballState);
        // A repeat of the current status is ignored and does not refresh lastUpdateTime.
        if (getStatus() == ballState) {
            return;
        }

        lastUpdateTime = System.currentTimeMillis();
        switch (ballState) {
            case 1:
                // From status 4 the dock is swapped for the open ball with the expand animation.
                // From -1 or 12 the ball appears without animation and the heartbeat starts. Other
                // statuses are left alone.
                if (getStatus() == 4) {
                    removeDockBall();
                    showOpenBall();
                } else if (getStatus() == -1 || getStatus() == 12) {
                    showOpenBallWithStatus();
                }
                break;
            case 5:
                // The collapse plays only after the heartbeat has set status 3, and it runs on the
                // open view.
                if (getStatus() == 3) {
                    openView.animate(BallAnimator.Direction.COLLAPSE);
                }
                break;
            case 12:
                resetStatus();
                break;
        }

    }
}
