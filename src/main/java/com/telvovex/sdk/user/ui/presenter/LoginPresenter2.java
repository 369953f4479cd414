package com.telvovex.sdk.user.ui.presenter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;

import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.ui.view.LoginDialog;

/**
 * Presenter of the login dialog inside the SDK activity. The dialog answers through
 * getContext().dispatchResult(..) and then finish() closes the activity.
 */
public class LoginPresenter2 {

    public static final String TAG = "LoginDialog";

    private NoxActivity activity;

    public static LoginPresenter2 create(Activity activity) {
        LoginPresenter2 presenter = new LoginPresenter2();
        presenter.activity = (NoxActivity) activity;
        return presenter;
    }

    public NoxActivity getContext() {
        return activity;
    }

    public void show() {
        LoginDialog.create(this).show(activity.getFragmentManager(), TAG);
    }

    public void finish() {
        activity.finish();
    }

    /**
     * Brings the login dialog back after a register or find-password screen: the caller that was
     * dismissed is shown again, or a new login dialog when there is none.
     */
    public static void showLogin(Activity activity, CommonDialog caller) {
        if (caller == null) {
            create(activity).show();
        } else if (!caller.isAdded()) {
            caller.show(activity.getFragmentManager(), TAG);
        }
    }

    /**
     * Dismisses the dialog shown under the tag, if any.
     */
    public static void dismiss(Activity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
