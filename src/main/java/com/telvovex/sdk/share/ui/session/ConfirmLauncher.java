/*
 * Holds an Activity set by create and shows a ConfirmChoiceDialog on it. show fills the dialog's
 * model with the three texts, attaches the listener and adds the dialog to that Activity's
 * fragment manager.
 */
package com.telvovex.sdk.share.ui.session;

import android.app.Activity;

import com.telvovex.sdk.common.ui.listener.DialogResultListener;
import com.telvovex.sdk.share.ui.view.ConfirmChoiceDialog;

/**
 * 确认选择框：标题、取消/确认文字，选择结果交给监听。
 */
public class ConfirmLauncher {
    private Activity activity;

    public static ConfirmLauncher create(Activity activity) {
        ConfirmLauncher launcher = new ConfirmLauncher();
        launcher.activity = activity;
        return launcher;
    }

    /**
     * The dialog is built with this launcher, so the Activity must be set through create before
     * show is called. The tag is the dialog's class name, and the dialog is returned so the caller
     * keeps a handle on it.
     */
    public ConfirmChoiceDialog show(String title, String cancelText, String confirmText, DialogResultListener listener) {
        ConfirmChoiceDialog dialog = ConfirmChoiceDialog.create(this);
        dialog.getModel().setTitle(title);
        dialog.getModel().setCancelText(cancelText);
        dialog.getModel().setConfirmText(confirmText);
        dialog.setListener(listener);
        dialog.show(activity.getFragmentManager(), ConfirmChoiceDialog.class.getName());
        return dialog;
    }

    public Activity getActivity() {
        return activity;
    }
}
