/*
 * Runs the upgrade check when the user chooses to upgrade now, and moves the index dialog on to
 * either the downloading screen or the failure screen. The upgrade controller is fetched from the
 * shared context registry once, in the constructor. That entry must be registered before the
 * presenter is built. The click handler is created lazily on first request and reused after that.
 */
package com.telvovex.sdk.upgrade.ui.controller;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.listener.ActionListener;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradeFailNavigator;
import com.telvovex.sdk.upgrade.ui.navigator.UpgradingNavigator;
import com.telvovex.sdk.upgrade.UpgradeController;
import com.telvovex.sdk.upgrade.ui.view.UpgradeIndexDialog;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppForceUpgradeEntity;

import java.lang.ref.WeakReference;

public class UpgradeIndexPresenter {
    public final static String TAG = UpgradeIndexPresenter.class.getName();
    /**
     * The dialog is held weakly, so the presenter does not keep a dismissed dialog alive.
     */
    private WeakReference<UpgradeIndexDialog> dialogRef;
    private UpgradeController upgradeContext;

    private ActionListener listener;

    public UpgradeIndexPresenter(UpgradeIndexDialog dialog) {
        this.dialogRef = new WeakReference<>(dialog);

        // The cast requires the "upgrade_context" entry to be an UpgradeController; any other type
        // throws ClassCastException here.
        this.upgradeContext = (UpgradeController) ContextRegistry.get("upgrade_context");
    }

    public void startUpgrade() {
        getListener().onAction();
    }

    public ActionListener getListener() {
        if (listener == null) {
            listener = new ActionListener() {

                @Override
                public void onAction() {
                    // checkUpgrade returns its response directly, inside the click handling. The
                    // downloading screen gets its entity from the controller, not from this
                    // response.
                    ApiResponse<KSAppForceUpgradeEntity> response = upgradeContext.checkUpgrade(false);
                    Logger.log(TAG, "upgrade");
                    // 1903: an upgrade is available, start downloading it
                    if (response.getCode() == 1903) {
                        UpgradingNavigator.create(dialogRef.get().getNavigator().getContext()).
                                navigate(dialogRef.get(), upgradeContext.getUpgradeEntity());
                    } else {
                        // Any code other than the available-upgrade one leads to the failure
                        // screen, which shows the response message.
                        UpgradeFailNavigator.create(dialogRef.get().getNavigator().getContext()).navigate(dialogRef.get(), response.getMessage());
                    }
                }
            };
        }
        return listener;
    }
}
