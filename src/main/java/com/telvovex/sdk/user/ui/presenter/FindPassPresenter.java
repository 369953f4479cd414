package com.telvovex.sdk.user.ui.presenter;

import android.app.Activity;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.view.FindPassInputTelDialog;
import com.nox.client.entity.KSUserEntity;

/**
 * Find password, step 1: the phone number dialog in place of the caller (the login dialog).
 * Once a code is sent, next() opens step 2; cancel() brings the caller back.
 */
public class FindPassPresenter {

    public static final String TAG = "FindPassInputTelDialog";

    private NoxActivity activity;

    private CommonDialog caller;

    public static FindPassPresenter create(Activity activity) {
        FindPassPresenter presenter = new FindPassPresenter();
        presenter.activity = (NoxActivity) activity;
        return presenter;
    }

    public NoxActivity getContext() {
        return activity;
    }

    public void show(CommonDialog caller) {
        this.caller = caller;
        caller.dismiss();
        FindPassInputTelDialog.create(this).show(activity.getFragmentManager(), TAG);
    }

    /**
     * The code was sent to the user's phone: step 2 asks for it and the new password.
     */
    public void next(KSUserEntity user) {
        LoginPresenter2.dismiss(activity, TAG);
        FindPassPresenter2 presenter = FindPassPresenter2.create(activity);
        presenter.setCaller(caller);
        presenter.show(user);
    }

    public void cancel() {
        LoginPresenter2.dismiss(activity, TAG);
        LoginPresenter2.showLogin(activity, caller);
    }
}
