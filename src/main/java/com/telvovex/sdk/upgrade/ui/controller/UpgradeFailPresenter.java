package com.telvovex.sdk.upgrade.ui.controller;

import com.telvovex.sdk.upgrade.ui.view.UpgradeFailDialog;

import java.lang.ref.WeakReference;

/**
 * Presenter of the fail dialog; it holds the dialog weakly, like the other upgrade presenters.
 */
public class UpgradeFailPresenter {
    private final WeakReference<UpgradeFailDialog> dialogRef;

    public UpgradeFailPresenter(UpgradeFailDialog dialog) {
        this.dialogRef = new WeakReference<UpgradeFailDialog>(dialog);
    }

    public UpgradeFailDialog getDialog() {
        return dialogRef.get();
    }
}
