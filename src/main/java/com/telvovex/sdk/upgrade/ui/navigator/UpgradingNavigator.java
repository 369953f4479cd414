package com.telvovex.sdk.upgrade.ui.navigator;

import android.content.Context;

import com.telvovex.sdk.common.download.DownloadManager2;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.upgrade.model.DownloadProgress;
import com.telvovex.sdk.upgrade.ui.view.UpgradingDialog;
import com.nox.client.entity.KSAppForceUpgradeEntity;

/**
 * Opens the download dialog and ends it: cancelled (normal upgrades only) or the package handed to
 * the installer.
 */
public class UpgradingNavigator {
    private final Context context;

    private UpgradingNavigator(Context context) {
        this.context = context;
    }

    public static UpgradingNavigator create(Context context) {
        return new UpgradingNavigator(context);
    }

    public Context getContext() {
        return context;
    }

    public void navigate(CommonDialog from, KSAppForceUpgradeEntity entity) {
        UpgradingDialog dialog = UpgradingDialog.newInstance(this);
        dialog.getViews().setForce(UpgradeIndexNavigator.isForce());
        UpgradeIndexNavigator.showNext(context, from, dialog);
    }

    /** Stops the download and lets the game go on without the upgrade (2001). */
    public void cancel() {
        long downloadId = context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE).getLong("downloadId", 0L);
        DownloadManager2 downloads = (DownloadManager2) ContextRegistry.get("download_context");
        if (downloadId > 0 && downloads != null) {
            downloads.cancel(downloadId);
        }
        UpgradeIndexNavigator.dismissShown();
        UpgradeIndexNavigator.finish(2001);
    }

    /**
     * The package went to the installer. A normal upgrade closes and answers the status; a forced
     * one stays on screen, since the game may not go on with the old version.
     */
    public void done(DownloadProgress progress) {
        if (!UpgradeIndexNavigator.isForce()) {
            UpgradeIndexNavigator.dismissShown();
            UpgradeIndexNavigator.finish(progress.getStatus());
        }
    }
}
