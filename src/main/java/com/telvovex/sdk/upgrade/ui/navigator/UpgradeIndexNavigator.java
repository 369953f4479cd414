package com.telvovex.sdk.upgrade.ui.navigator;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.upgrade.callback.DialogCallback;
import com.telvovex.sdk.upgrade.status.StatusMessages;
import com.telvovex.sdk.upgrade.ui.view.UpgradeIndexDialog;
import com.nox.client.entity.KSAppForceUpgradeEntity;

import java.lang.ref.WeakReference;

/**
 * Starts the upgrade dialogs (prompt, downloading, fail) and keeps what they share: the upgrade,
 * whether it is forced, the dialog on screen and the callback that gets the final answer once.
 */
public class UpgradeIndexNavigator {
    private static KSAppForceUpgradeEntity upgrade;
    private static DialogCallback callback;
    private static WeakReference<DialogFragment> shown;

    private final Context context;

    private UpgradeIndexNavigator(Context context) {
        this.context = context;
    }

    public static UpgradeIndexNavigator create(Context context) {
        return new UpgradeIndexNavigator(context);
    }

    public Context getContext() {
        return context;
    }

    /** Shows the upgrade prompt; forced upgrades get the layout without "later". */
    public UpgradeIndexDialog show(KSAppForceUpgradeEntity entity, DialogCallback dialogCallback) {
        upgrade = entity;
        callback = dialogCallback;
        UpgradeIndexDialog dialog = UpgradeIndexDialog.newInstance(this);
        dialog.getViews().setForce(isForce());
        showNext(context, null, dialog);
        return dialog;
    }

    /** "Later" or back on a normal upgrade: the game goes on without it (2001). */
    public void skip() {
        dismissShown();
        finish(2001);
    }

    static boolean isForce() {
        return upgrade != null && KSAppForceUpgradeEntity.TYPE_FORCE_UPGRADE.equals(upgrade.getForceUpgrade());
    }

    static KSAppForceUpgradeEntity getUpgrade() {
        return upgrade;
    }

    /** Replaces the dialog on screen (from) with the next one. */
    static void showNext(Context context, DialogFragment from, DialogFragment next) {
        if (from != null && from.isAdded()) {
            from.dismissAllowingStateLoss();
        } else {
            dismissShown();
        }
        next.setCancelable(false);
        next.show(((Activity) context).getFragmentManager(), "nox_upgrade");
        shown = new WeakReference<DialogFragment>(next);
    }

    static DialogFragment getShown() {
        return shown == null ? null : shown.get();
    }

    static void dismissShown() {
        DialogFragment dialog = getShown();
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        shown = null;
    }

    /** Answers the callback once with the code and its message. */
    static void finish(int code) {
        ApiResponse<KSAppForceUpgradeEntity> response = new ApiResponse<KSAppForceUpgradeEntity>(code);
        response.setMessage(StatusMessages.getMessage(code));
        response.setData(upgrade);
        DialogCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.finish(response);
        }
    }
}
