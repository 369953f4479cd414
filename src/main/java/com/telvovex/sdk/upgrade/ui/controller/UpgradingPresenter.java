/*
 * A single Runnable re-posts itself on the main-thread handler, reading the upgrade state from the
 * controller registered as "upgrade_context". The chain ends quietly if the dialog has been
 * collected or no controller is registered. start() resets the rate baseline and guarantees one
 * chain, and stop() cancels the pending run.
 */
package com.telvovex.sdk.upgrade.ui.controller;

import android.os.Handler;
import android.os.Looper;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.upgrade.UpgradeController;
import com.telvovex.sdk.upgrade.model.DownloadProgress;
import com.telvovex.sdk.upgrade.ui.model.UpgradingViews;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradingNavigator;
import com.telvovex.sdk.upgrade.ui.view.UpgradingDialog;

import java.lang.ref.WeakReference;

/**
 * Polls the upgrade download every 500 ms while the download dialog is shown: fills the views
 * (state, rate, percent) and redraws; on failure or once the package went to the installer it shows
 * the result and stops.
 */
public class UpgradingPresenter {
    private static final long POLL_INTERVAL = 500L;

    private final WeakReference<UpgradingDialog> dialogRef;
    /**
     * Bound to the main looper, so every poll touches the dialog's views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * lastTime 0 means there is no earlier sample yet, so the first poll sets the baseline without
     * a rate.
     */
    private long lastTime;
    private int lastSize;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            UpgradingDialog dialog = dialogRef.get();
            UpgradeController upgradeContext = (UpgradeController) ContextRegistry.get("upgrade_context");
            if (dialog == null || upgradeContext == null) {
                return;
            }
            DownloadProgress progress = upgradeContext.getUpgradeState();
            UpgradingViews views = dialog.getViews();
            long now = System.currentTimeMillis();
            // The rate needs an earlier sample, forward-moving time and a size that did not
            // shrink; otherwise the previous rate stays. Example: 200000 more bytes in 500 ms
            // gives 200000 * 1000 / 500 = 400000 bytes per second.
            if (lastTime > 0 && now > lastTime && progress.getDownloadedSize() >= lastSize) {
                views.setRate((progress.getDownloadedSize() - lastSize) * 1000f / (now - lastTime));
            }
            lastTime = now;
            lastSize = progress.getDownloadedSize();
            if (progress.getTotalSize() > 0) {
                // 100L makes the product a long so large sizes cannot overflow int. For example,
                // 30000000 of 60000000 bytes gives 50.
                views.setProgress((int) (progress.getDownloadedSize() * 100L / progress.getTotalSize()));
            }
            views.setDownloadProgress(progress);

            // Failure is checked before finish. Both end the polling, but only a finished download
            // tells the navigator it is done.
            if (progress.isFailed()) {
                dialog.showDownloadResult();
            } else if (progress.isFinish()) {
                dialog.showDownloadResult();
                UpgradingNavigator.create(dialog.getActivity()).done(progress);
            } else {
                dialog.updateProgress();
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public UpgradingPresenter(UpgradingDialog dialog) {
        this.dialogRef = new WeakReference<UpgradingDialog>(dialog);
    }

    public void start() {
        lastTime = 0;
        lastSize = 0;
        // Removing a pending run first keeps a repeated start() from running two polling chains at
        // once.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }
}
