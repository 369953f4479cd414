/*
 * Builds a horizontal slide combined with a fade for a view and replays it on request. The
 * constructor picks the start and end points from the direction. buildAnimation merges both parts
 * into one set with a shared duration that keeps its end state. play restarts that set on the
 * stored view.
 */
package com.telvovex.sdk.ui.ball.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class BallAnimator {

    private TranslateAnimation translateAnimation;
    private AlphaAnimation alphaAnimation;

    private AnimationSet animationSet;

    private Animation.AnimationListener listener;

    private int distance;
    private long duration;
    private boolean started;
    private View view;
    private Direction direction;

    public enum Direction {
        EXPAND, FlexType, COLLAPSE
    }

    public BallAnimator(Direction direction, int distance, long duration, View view, Animation.AnimationListener l) {
        started = false;
        this.distance = distance;
        this.duration = duration;
        this.view = view;
        this.direction = direction;
        this.listener = l;
        // EXPAND slides in from the left while fading in. COLLAPSE and FlexType both take the else
        // branch, sliding out to the left while fading out. With distance 200, EXPAND starts 200
        // px left of the view's laid-out spot and ends on it.
        if (direction == Direction.EXPAND) {
            translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, -distance,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            alphaAnimation = new AlphaAnimation(0, 1);
        } else {
            translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -distance,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            alphaAnimation = new AlphaAnimation(1, 0);
        }


        buildAnimation();
    }

    public void buildAnimation() {
        translateAnimation.setDuration(duration);
        alphaAnimation.setDuration(duration);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        // Keeping the end state matters for the fade-out, because otherwise a collapsed view would
        // jump back to full opacity at its start when the set finishes.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        if (this.listener != null) {
            // The listener goes on the translation alone, not on the set; both parts run for the
            // same duration.
            translateAnimation.setAnimationListener(this.listener);
        }
    }

    public void play() {
        // A set that has already run is cleared from the view and reset, so a replay starts from
        // its first frame.
        if (started) {
            view.clearAnimation();
            animationSet.cancel();
            animationSet.reset();
        }
        view.startAnimation(animationSet);
        started = true;
    }

}
