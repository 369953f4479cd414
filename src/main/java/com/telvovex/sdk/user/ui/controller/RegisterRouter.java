package com.telvovex.sdk.user.ui.controller;

import android.app.Activity;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.presenter.LoginPresenter2;
import com.telvovex.sdk.user.ui.view.RegisterDialog;

/**
 * Shows the register dialog in place of the caller (the login dialog). close() brings the caller
 * back; after a registration finish() closes the SDK activity.
 */
public class RegisterRouter {

    public static final String TAG = "RegisterDialog";

    private NoxActivity activity;

    private CommonDialog caller;

    public static RegisterRouter create(Activity activity) {
        RegisterRouter router = new RegisterRouter();
        router.activity = (NoxActivity) activity;
        return router;
    }

    public NoxActivity getContext() {
        return activity;
    }

    public void show(CommonDialog caller) {
        this.caller = caller;
        caller.dismiss();
        RegisterDialog.create(this).show(activity.getFragmentManager(), TAG);
    }

    public void close() {
        LoginPresenter2.dismiss(activity, TAG);
        LoginPresenter2.showLogin(activity, caller);
    }

    public void finish() {
        LoginPresenter2.dismiss(activity, TAG);
        activity.finish();
    }
}
