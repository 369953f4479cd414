/*
 * Shows the ball parked at a screen edge, with its state held in the shared FloatWindowManager
 * singleton. syncPosition turns the manager's ballPosition into an edge offset in the manager's
 * dock layout params, then has the manager apply them. A release or cancel on the logo while the
 * manager's status is 5 moves the status to 4 and calls updateUI(1).
 */
package com.telvovex.sdk.ui.ball.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvovex.sdk.common.ui.format.DensityUtils;
import com.telvovex.sdk.ui.ball.controller.FloatWindowManager;
import com.telvovex.sdk.utils.ResourceUtils;

public class BallDockView extends LinearLayout implements View.OnTouchListener {
    private FloatWindowManager windowManager;
    private Context context;
    private ImageView dotLeft;
    private ImageView dotRight;
    private ImageView activeDot;

    private View logoView;
    private LayoutParams logoParams;
    /**
     * -1 marks a size not yet computed; the first getCalcWidth/getCalcHeight call fills it from
     * the manager's screen density, so that screen must be set by then.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    public BallDockView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public BallDockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    private void init() {
        this.windowManager = FloatWindowManager.getInstance();
        this.inflateViews();
        this.bindTouch();
    }

    private void bindTouch() {
        this.logoView.setOnTouchListener(this);
    }

    private void inflateViews() {
        inflate(this.context, ResourceUtils.getLayoutId(this.context, "nox_view_ball_dock"), this);
        this.logoView = findViewById(ResourceUtils.getViewId(this.context, "rl_logo"));
        // Cast to LinearLayout.LayoutParams, so the logo's parent in the inflated layout must be a
        // LinearLayout; updatePosition edits these params in place.
        this.logoParams = (LayoutParams) this.logoView.getLayoutParams();
        this.dotLeft = (ImageView) findViewById(ResourceUtils.getViewId(this.context, "iv_dot_l"));
        this.dotRight = (ImageView) findViewById(ResourceUtils.getViewId(this.context, "iv_dot_r"));
        // Default active dot is left
        this.activeDot = this.dotLeft;
    }

    public void syncPosition() {
        this.updatePosition(this.windowManager.ballPosition);
        // updatePosition only writes into the manager's dock params, so the manager must apply
        // them afterwards.
        this.windowManager.updateDockBall();
    }

    public void updatePosition(int[] coordinate) {
        int mode = this.windowManager.getDockSide(coordinate, this.windowManager.screen);
        int edge = 0;
        //判断是靠左还是靠右停靠
        if (mode == 1) {
            // Two thirds of the logo are pushed past the side for mode 1, leaving one third
            // showing: with a 144 px width the margin is -96 px.
            this.logoParams.leftMargin = ((int) (-this.getCalcWidth() / 3.0F * 2));
            this.logoParams.rightMargin = (0);
            // 设置 吸附位置的横向偏移量（扣除边距）
            edge = this.getCalcWidth() + DensityUtils.dip2px(FloatWindowManager.edgeMargin, this.windowManager.screen.density);
        } else {
            this.logoParams.rightMargin = ((int) (-this.getCalcWidth() / 3.0F * 2));
            this.logoParams.leftMargin = (0);
            // 设置 吸附位置的横向偏移量（扣除边距）
            edge = -(this.getCalcWidth() + DensityUtils.dip2px(FloatWindowManager.edgeMargin, this.windowManager.screen.density));
        }
        this.logoView.setLayoutParams(this.logoParams);
        this.logoView.requestLayout();

        // 设置 吸附位置坐标
        this.windowManager.getDockLayoutParams().x = coordinate[0] - edge;
        // The window's top-left is the given centre shifted by edge and by half the height, e.g.
        // mode 1, x 500, width 144, 24 px margin gives 500 - 168 = 332.
        this.windowManager.getDockLayoutParams().y = coordinate[1] - this.getCalcHeight() / 2;
    }

    public void updateDotVisibility() {
        int dotVisibility = this.windowManager.dotVisible ? VISIBLE : GONE;
        dotLeft.setVisibility(dotVisibility);
        dotRight.setVisibility(dotVisibility);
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
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only status 5 reacts; any other status ignores the release.
                if (windowManager.getStatus() == 5) {
                    windowManager.setStatus(4);
                    windowManager.updateUI(1);
                }
                break;
            }
        }
        // Always false, so the event is never consumed here.
        return false;
    }
}
