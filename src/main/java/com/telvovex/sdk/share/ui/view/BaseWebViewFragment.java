/*
 * Keeps the attached NoxActivity, forwards pause, resume and destroy to the subclass's web view,
 * and animates a progress bar toward each new value, hiding it once loading reaches 100. It also
 * hands the framework whichever of four public animators matches an open or close transition.
 * Subclasses assign webView when they create their view and may set the animator fields before the
 * fragment is shown.
 */
package com.telvovex.sdk.share.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewFragment;
import android.widget.ProgressBar;

import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;

public class BaseWebViewFragment extends WebViewFragment {
    private static final String TAG = BaseWebViewFragment.class.getName();

    protected NoxActivity noxActivity;
    protected Context context;
    /**
     * The page's web view, inflated by the subclass. The framework base pauses, resumes and
     * destroys only a web view of its own, so this one is forwarded the same calls here.
     */
    protected WebView webView;
    protected ObjectAnimator progressAnimator;
    public ObjectAnimator openEnterAnimator;
    public ObjectAnimator openExitAnimator;
    public ObjectAnimator closeEnterAnimator;
    public ObjectAnimator closeExitAnimator;

    private int progress;

    /**
     * Stores the target first, then cancels any running animation; cancelling also runs the old
     * listener's end callback, which therefore sees the new target. Example: a call with 100
     * animates over 200 ms, then the end callback finds 100 and a non-zero bar and hides the bar
     * 300 ms later.
     */
    public void animateProgress(ProgressBar progressBar, int progress) {
        Logger.debug(TAG, "setProgress progress=" + progress);
        this.progress = progress;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", this.progress);
        progressAnimator.setDuration(200);
        progressAnimator.setInterpolator(new LinearInterpolator());
        final ProgressBar progressBarFinal = progressBar;
        progressAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // hide the bar shortly after loading has completed
                if (BaseWebViewFragment.this.progress >= 100 && progressBarFinal.getProgress() > 0) {
                    progressBarFinal.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "reset 0");
                            progressBarFinal.setVisibility(View.GONE);
                        }
                    }, 300);
                }
                // Clearing the field lets the subclass's close paths skip cancel once nothing is
                // running.
                BaseWebViewFragment.this.progressAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                BaseWebViewFragment.this.progressAnimator = null;
            }
        });
        progressAnimator.start();
    }

    public void clearAnimators() {
        openEnterAnimator = null;
        openExitAnimator = null;
        closeEnterAnimator = null;
        closeExitAnimator = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a NoxActivity host; any other activity throws here.
        noxActivity = (NoxActivity) activity;
        context = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // Null when the view was never created; the web view is destroyed before the base class
        // tears down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public Animator onCreateAnimator(int tranist, boolean enter, int nextAnim) {
        // Unset animator fields and any other transit return null, which gives no animator for
        // that change.
        if (tranist == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return openEnterAnimator;
            } else {
                return openExitAnimator;
            }
        } else if (tranist == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return closeEnterAnimator;
            } else {
                return closeExitAnimator;
            }
        }
        return null;
    }

}
