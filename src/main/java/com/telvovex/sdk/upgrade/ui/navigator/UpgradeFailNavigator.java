/*
 * Shows the upgrade fail dialog in place of the current one, using UpgradeIndexNavigator's shared
 * state. quit() closes the flow and answers its callback. retry() asks the controller for a new
 * check and either opens the download dialog or shows this dialog again with the new message.
 */
package com.telvovex.sdk.upgrade.ui.navigator;

import android.content.Context;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.upgrade.UpgradeController;
import com.telvovex.sdk.upgrade.ui.view.UpgradeFailDialog;
import com.nox.client.entity.KSAppForceUpgradeEntity;

/**
 * Opens the fail dialog and carries out its choice: retry starts the download again, quit gives
 * the upgrade up (1914 for a forced one, which ends the game).
 */
public class UpgradeFailNavigator {
    private final Context context;

    private UpgradeFailNavigator(Context context) {
        this.context = context;
    }

    public static UpgradeFailNavigator create(Context context) {
        return new UpgradeFailNavigator(context);
    }

    public Context getContext() {
        return context;
    }

    public void navigate(CommonDialog from, String msg) {
        UpgradeFailDialog dialog = UpgradeFailDialog.newInstance(this);
        dialog.getViews().setTitle(msg);
        UpgradeIndexNavigator.showNext(context, from, dialog);
    }

    public void quit() {
        // A normal upgrade reports the last status saved in the "Upgrade" preferences, or 1917 if
        // none was saved. A forced one always reports 1914.
        int status = context.getSharedPreferences("Upgrade", Context.MODE_PRIVATE).getInt("status", 1917);
        UpgradeIndexNavigator.dismissShown();
        UpgradeIndexNavigator.finish(UpgradeIndexNavigator.isForce() ? 1914 : status);
    }

    public void retry() {
        UpgradeController upgradeContext = (UpgradeController) ContextRegistry.get("upgrade_context");
        // The dialog on screen is passed as "from" so that showNext dismisses it before the next
        // dialog appears.
        CommonDialog from = (CommonDialog) UpgradeIndexNavigator.getShown();
        ApiResponse<KSAppForceUpgradeEntity> response = upgradeContext.checkUpgrade(false);
        // 1903 means the download was started again; any other code becomes the message of a fresh
        // fail dialog.
        if (response.getCode() == 1903) {
            UpgradingNavigator.create(context).navigate(from, upgradeContext.getUpgradeEntity());
        } else {
            navigate(from, response.getMessage());
        }
    }
}
