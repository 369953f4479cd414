/*
 * Shows the draggable ball and moves it through the shared FloatWindowManager, which holds the
 * ball's centre (ballPosition), its layout params and a numeric status. A touch that stays within
 * 8 dp of the ball counts as a click when the status is 1. Moving further drags the ball, with its
 * centre clamped to margin-inset bounds, and the status is set to 2. On release a SnapRunnable
 * slides the ball to the nearer side edge on the Handler's thread, then returns the status to 1.
 * animate places the window at one side and plays a collapse or expand animation whose end
 * callback checks status 3 or 4 before handing off to the manager.
 */
package com.telvovex.sdk.ui.ball.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.common.ui.format.DensityUtils;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.ui.ball.animation.BallAnimator;
import com.telvovex.sdk.ui.ball.controller.FloatWindowManager;
import com.telvovex.sdk.utils.ResourceUtils;

public class BallOpenView extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = BallOpenView.class.getName();
    private FloatWindowManager windowManager;
    private boolean moved = false;
    private Context context;
    /**
     * Each array holds the allowed [min, max] of the ball's centre on one axis; null until first
     * computed, then cached.
     */
    public int[] horizontalBounds = null;
    public int[] verticalBounds = null;

    private ImageView dotLeft;
    private ImageView dotRight;

    private ImageView activeDot;
    private BallAnimator collapseLeft;
    private BallAnimator expandLeft;
    private BallAnimator collapseRight;
    private BallAnimator expandRight;
    private View logoView;
    /**
     * The slide in progress, kept so a new drag or release can stop it first.
     */
    private SnapRunnable snapTask;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private Rect touchArea = new Rect();
    /**
     * Created with no Looper argument, so it posts to the thread that built the view; snap frames
     * and expand-end callbacks run there.
     */
    private Handler handler = new Handler();

    public BallOpenView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public BallOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public void animate(BallAnimator.Direction direction) {
        BallAnimator animator = null;
        if (direction == BallAnimator.Direction.COLLAPSE) {
            //判断靠左还是靠右
            if (windowManager.getDockSide(windowManager.ballPosition, windowManager.screen) == 1) {
                windowManager.getOpenLayoutParams().x = 0;
                windowManager.updateOpenBall();
                animator = collapseLeft;
            } else {
                // Puts the window flush with the right edge, e.g. 1080 - 144 = 936 for a 1080 px
                // screen and 144 px ball.
                windowManager.getOpenLayoutParams().x = windowManager.screen.screenWidth - getCalcWidth();
                windowManager.updateOpenBall();
                animator = collapseRight;
            }
        } else {
            if (windowManager.getDockSide(windowManager.ballPosition, windowManager.screen) == 1) {
                windowManager.getOpenLayoutParams().x = 0;
                windowManager.updateOpenBall();
                animator = expandLeft;
            } else {
                windowManager.getOpenLayoutParams().x = windowManager.screen.screenWidth - getCalcWidth();
                windowManager.updateOpenBall();
                animator = expandRight;
            }
        }
        // Both branches of each direction assign an animator, so one is always played.
        animator.play();
    }

    public int[] getHorizontalBounds(boolean update) {
        if (this.horizontalBounds == null || update) {
            this.horizontalBounds = new int[2];
            // Centre limits keep the whole ball plus the margin on screen: with a 1080 px screen,
            // 144 px width and a 24 px margin this gives [96, 984].
            horizontalBounds[0] = DensityUtils.dip2px(FloatWindowManager.edgeMargin, windowManager.screen.density) + getCalcWidth() / 2;
            horizontalBounds[1] = windowManager.screen.screenWidth - (DensityUtils.dip2px(FloatWindowManager.edgeMargin, windowManager.screen.density) + getCalcWidth() / 2);
        }
        return this.horizontalBounds;
    }

    public int[] getVerticalBounds(boolean update) {
        if (this.verticalBounds == null || update) {
            this.verticalBounds = new int[2];
            verticalBounds[0] = DensityUtils.dip2px(FloatWindowManager.edgeMargin, windowManager.screen.density) + getCalcHeight() / 2;
            verticalBounds[1] = windowManager.screen.screenHeight - (DensityUtils.dip2px(FloatWindowManager.edgeMargin, windowManager.screen.density) + getCalcHeight() / 2);
        }
        return this.verticalBounds;
    }

    public void syncPosition() {
        this.setPosition(this.windowManager.ballPosition);
        this.windowManager.updateOpenBall();

    }

    private int clamp(Orientation axis, int coord) {
        int[] bounds = axis == Orientation.HORIZONTAL ? this.getHorizontalBounds(false) : this.getVerticalBounds(false);

        // E.g. with bounds [96, 984], 1000 becomes 984 and 50 becomes 96.
        if (coord > bounds[1]) {
            coord = bounds[1];
        } else if (coord < bounds[0]) {
            coord = bounds[0];
        }

        return coord;
    }

    private void onDrag(MotionEvent event) {
        // Only statuses 1 and 2 allow dragging; the first handled event sets 2, which the snap's
        // end changes back to 1.
        if (this.windowManager.getStatus() == 1 || this.windowManager.getStatus() == 2) {
            this.windowManager.setStatus(2);

            //获取原始触控坐标
            int nextCenterX = (int) event.getRawX();
            int nextCenterY = (int) event.getRawY();

            //检查下坐标是否超过框框了
            nextCenterX = this.clamp(Orientation.HORIZONTAL, nextCenterX);
            nextCenterY = this.clamp(Orientation.VERTICAL, nextCenterY);

            int prevCenterX = this.windowManager.ballPosition[0];
            int prevCenterY = this.windowManager.ballPosition[1];
            boolean cancelled = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;

            if (!cancelled) {
                // Movement of 8 px or less from the stored centre is ignored, leaving both the
                // window and ballPosition unchanged.
                if ((Math.abs(nextCenterX - prevCenterX) > 8) || (Math.abs(nextCenterY - prevCenterY) > 8)) {
                    // Layout x and y are the window's top-left corner, so half the ball's size is
                    // taken from the centre.
                    this.windowManager.getOpenLayoutParams().x = nextCenterX - this.getCalcWidth() / 2;
                    this.windowManager.getOpenLayoutParams().y = nextCenterY - this.getCalcHeight() / 2;
                    this.windowManager.updateOpenBall();
                    this.windowManager.ballPosition[0] = nextCenterX;
                    this.windowManager.ballPosition[1] = nextCenterY;
                    // 更新气泡点显示
                    switchActiveDot();
                }
            } else {
                int[] dest = new int[]{0, 0};

                // A centre exactly at half the screen width goes to the lower bound.
                if (nextCenterX <= this.windowManager.screen.screenWidth / 2) {
                    dest[0] = this.getHorizontalBounds(false)[0];
                } else {
                    dest[0] = this.getHorizontalBounds(false)[1];
                }

                // The release height is kept, already clamped to the vertical bounds.
                dest[1] = nextCenterY;
                if (this.snapTask != null) {
                    // Stopping first freezes ballPosition at the window's current centre and
                    // removes its pending frames, so only one slide runs.
                    this.snapTask.stop();
                }

                // 贴边动画
                snapTask = new SnapRunnable(this.windowManager.ballPosition, dest);
                this.handler.post(snapTask);
            }
        }
    }

    /**
     * Slides the ball linearly from one centre to another, one frame every 20 ms until the
     * duration ends.
     */
    private class SnapRunnable implements Runnable {
        private long startTime;
        private int[] startPos;
        private int[] targetPos;
        private int deltaX;
        private int deltaY;

        private int duration = 300;

        private long elapsed = 0;

        public SnapRunnable(final int[] startPos, final int[] targetPos) {
            this(startPos, targetPos, 300);
        }

        public SnapRunnable(final int[] start, final int[] dest, final int duration) {
            this.startPos = start;
            this.targetPos = dest;
            // The distance is computed once when the task is created; later changes to the target
            // array do not alter it.
            this.deltaX = dest[0] - start[0];
            this.deltaY = dest[1] - start[1];
            this.startTime = System.currentTimeMillis();
            this.duration = duration;
        }

        public void stop() {
            // The centre is rebuilt from the window's top-left, so it matches wherever the slide
            // had reached.
            windowManager.ballPosition[0] = windowManager.getOpenLayoutParams().x + getCalcWidth() / 2;
            windowManager.ballPosition[1] = windowManager.getOpenLayoutParams().y + getCalcHeight() / 2;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            this.elapsed = System.currentTimeMillis() - this.startTime;
            if (this.elapsed < this.duration) {
                // Floats keep the fraction until the final truncation: deltaX -400 at 150 ms of
                // 300 gives -200.
                int incrX = (int) (((float) this.deltaX * (float) this.elapsed) / (float) this.duration);
                int incrY = (int) (((float) this.deltaY * (float) this.elapsed) / (float) this.duration);
                int currentX = this.startPos[0] + incrX;
                int currentY = this.startPos[1] + incrY;

                // 执行进度动画
                windowManager.getOpenLayoutParams().x = currentX - getCalcWidth() / 2;
                windowManager.getOpenLayoutParams().y = currentY - getCalcHeight() / 2;
                windowManager.updateOpenBall();

                // 不停地执行 20ms
                handler.postDelayed(this, 20);
            } else {
                // The last frame lands exactly on the target, whatever the last partial step was.
                windowManager.getOpenLayoutParams().x = targetPos[0] - getCalcWidth() / 2;
                windowManager.getOpenLayoutParams().y = targetPos[1] - getCalcHeight() / 2;
                windowManager.updateOpenBall();
                windowManager.ballPosition = targetPos;
                handler.removeCallbacks(this);
                // If the status changed during the slide, it is left as is and no heartbeat is
                // scheduled.
                if (windowManager.getStatus() == 2) {
                    // 完成小球动作移动
                    windowManager.setStatus(1);
                    windowManager.scheduleHeartbeat();
                }

            }

        }
    }

    private void init() {
        this.windowManager = FloatWindowManager.getInstance();
        this.inflateViews();
        this.bindTouch();
        // Bounds are cached here from the manager's screen size, so the manager's screen must
        // already be set.
        this.getHorizontalBounds(false);
        this.getVerticalBounds(false);
        this.createAnimations();
    }

    private void inflateViews() {
        inflate(this.context, ResourceUtils.getLayoutId(this.context, "nox_view_ball"), this);
        this.logoView = findViewById(ResourceUtils.getViewId(this.context, "rl_logo"));
        this.dotLeft = (ImageView) findViewById(ResourceUtils.getViewId(this.context, "iv_dot_l"));
        this.dotRight = (ImageView) findViewById(ResourceUtils.getViewId(this.context, "iv_dot_r"));
        // Default active dot is left
        this.activeDot = this.dotLeft;
    }

    private void bindTouch() {
        this.logoView.setOnTouchListener(this);
    }


    /**
     * 创建  属性动画分为两种
     */

    private void createAnimations() {
        // The animation distance is one ball width, positive for the left animators and negated
        // for the right ones.
        int expandedWidthPixels = this.getCalcWidth();
        Animation.AnimationListener collapsedListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // A new Handler is made on the thread running this callback.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        // After 20 ms, the open ball is swapped for the dock ball only if the
                        // status is still 3; otherwise nothing changes.
                        if (windowManager.getStatus() == 3) {
                            windowManager.removeOpenBall();
                            // 展开 dock 球
                            windowManager.showDockBall();
                        }

                    }
                }, 20);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        };
        Animation.AnimationListener expandedListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Only status 4 re-places the open ball at ballPosition and returns to
                        // status 1.
                        if (windowManager.getStatus() == 4) {
                            // 更新展开球状态与坐标
                            setPosition(windowManager.ballPosition);
                            windowManager.updateOpenBall();
                            // 展开球设置完成
                            windowManager.setStatus(1);
                            windowManager.scheduleHeartbeat();
                        }

                    }
                }, 20);


            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        };

        this.collapseLeft = new BallAnimator(BallAnimator.Direction.COLLAPSE, expandedWidthPixels, 500L, this.logoView, collapsedListener);
        this.collapseRight = new BallAnimator(BallAnimator.Direction.COLLAPSE, -expandedWidthPixels, 500L, this.logoView, collapsedListener);

        this.expandLeft = new BallAnimator(BallAnimator.Direction.EXPAND, expandedWidthPixels, 500L, this.logoView, expandedListener);
        this.expandRight = new BallAnimator(BallAnimator.Direction.EXPAND, -expandedWidthPixels, 500L, this.logoView, expandedListener);
    }

    public void updateDotVisibility() {
        int currentSide = this.windowManager.getDockSide(this.windowManager.ballPosition, this.windowManager.screen);
        // Side 1 uses the right dot and side 2 the left one; the other dot is always hidden.
        if (currentSide == 1) {
            this.activeDot = this.dotRight;
            this.dotLeft.setVisibility(View.GONE);
        } else {
            this.activeDot = this.dotLeft;
            this.dotRight.setVisibility(View.GONE);
        }

        this.activeDot.setVisibility(this.windowManager.dotVisible ? VISIBLE : GONE);
    }

    /**
     * Swaps dots only when the one to hide is visible, so dots hidden by dotVisible stay hidden
     * during a drag.
     */
    private void switchActiveDot() {
        if (this.windowManager.getDockSide(this.windowManager.ballPosition, this.windowManager.screen) == 1) {
            if (dotLeft.getVisibility() == VISIBLE) {
                dotLeft.setVisibility(GONE);
                dotRight.setVisibility(VISIBLE);
                this.activeDot = this.dotRight;
            }
        } else if (this.windowManager.getDockSide(this.windowManager.ballPosition, this.windowManager.screen) == 2) {
            if (dotRight.getVisibility() == VISIBLE) {
                dotRight.setVisibility(GONE);
                dotLeft.setVisibility(VISIBLE);
                this.activeDot = this.dotLeft;
            }

        }
    }

    public int getCalcHeight() {
        if (this.cachedHeight == -1) {
            this.cachedHeight = DensityUtils.dip2px(48.0F, this.windowManager.screen.density);
        }

        return this.cachedHeight;
    }

    public int getCalcWidth() {
        if (this.cachedWidth == -1) {
            this.cachedWidth = DensityUtils.dip2px(48.0F, this.windowManager.screen.density);
        }

        return this.cachedWidth;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 记录最后操作时间
                FloatWindowManager.lastUpdateTime = System.currentTimeMillis();
                // An unmoved release is a click, handled only at status 1; it returns before
                // onDrag, so no snap starts.
                if (!moved) {
                    if (this.windowManager.getStatus() == 1) {
                        windowManager.updateUI(12);
                        LogReporter.getInstance(ContextRegistry.getContext()).logUiClick("90", "user_center", "BallOpenView", "ball");
                        SensorsTracker.getInstance(this.context).trackView("user_center", "click", "BallOpenView", "ball");
                        DialogManager.getInstance().onBallClicked(this.context);
                    }
                    return false;
                }
                onDrag(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!moved) {
                    // 判断是否在指定外部 做了位移偏移服务于拖拽，否则为 点击事件
                    int currentX = (int) event.getRawX();
                    int currentY = (int) event.getRawY();
                    // Moves inside the padded area keep moved false, so a release afterwards is
                    // still treated as a click.
                    if (touchArea.contains(currentX, currentY)) {
                        return false;
                    }
                    moved = true;
                    // A snap still sliding from the last release is stopped, so it doesn't move the
                    // window or end the drag.
                    if (snapTask != null) {
                        snapTask.stop();
                    }
                }
                onDrag(event);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Each new press starts as a possible click.
                moved = false;
                // 记录点击区域的坐标
                int[] locationArr = new int[2];
                getLocationOnScreen(locationArr);
                int viewX = locationArr[0];
                int viewY = locationArr[1];
                // 点击区域向外扩展 8dp
                int touchAreaPadding = DensityUtils.dip2px(8.0F, this.windowManager.screen.density);

                // The ball's box grown by 8 dp on every side: a view at (936, 500) with 144 px
                // size and 24 px padding gives (912, 476) to (1104, 668).
                touchArea.set(viewX - touchAreaPadding, viewY - touchAreaPadding,
                        viewX + getCalcWidth() + touchAreaPadding, viewY + getCalcHeight() + touchAreaPadding);
                break;
            }
        }

        // Always false, so the listener never consumes the event, including after a click.
        return false;
    }

    /**
     * Only writes the params; callers must call updateOpenBall to move the window.
     */
    public void setPosition(int[] point) {
        windowManager.getOpenLayoutParams().x = point[0] - getCalcWidth() / 2;
        windowManager.getOpenLayoutParams().y = point[1] - getCalcHeight() / 2;
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }
}
