package com.telvovex.sdk.user.ui.presenter;

import android.app.Activity;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.view.FindPassVerifyDialog;
import com.telvovex.sdk.user.ui.view.LoginDialog;
import com.nox.client.entity.KSUserEntity;

/**
 * Find password, step 2: the code and new password dialog. Closing it brings the login dialog
 * back; after a reset the login dialog is filled with the phone and the new password.
 */
public class FindPassPresenter2 {

    public static final String TAG = "FindPassVerifyDialog";

    private NoxActivity activity;

    private CommonDialog caller;

    public static FindPassPresenter2 create(Activity activity) {
        FindPassPresenter2 presenter = new FindPassPresenter2();
        presenter.activity = (NoxActivity) activity;
        return presenter;
    }

    public NoxActivity getContext() {
        return activity;
    }

    public void setCaller(CommonDialog caller) {
        this.caller = caller;
    }

    public void show(KSUserEntity user) {
        FindPassVerifyDialog dialog = FindPassVerifyDialog.create(this);
        dialog.getModel().setUser(user);
        dialog.show(activity.getFragmentManager(), TAG);
    }

    public void close() {
        LoginPresenter2.dismiss(activity, TAG);
        LoginPresenter2.showLogin(activity, caller);
    }

    /**
     * The password was reset: the login dialog comes back holding the given user.
     */
    public void complete(KSUserEntity user) {
        if (caller instanceof LoginDialog) {
            ((LoginDialog) caller).getModel().setUser(user);
        }
        close();
    }
}
