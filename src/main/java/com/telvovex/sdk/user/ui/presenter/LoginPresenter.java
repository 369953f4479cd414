package com.telvovex.sdk.user.ui.presenter;

import android.app.Activity;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.ui.view.AutoLoginPrompt;
import com.nox.client.entity.KSUserEntity;

/**
 * Opens the login screens in the SDK activity: the auto-login prompt when a saved auto-login user
 * with a password exists, otherwise the login dialog. "Switch" on the prompt goes to the dialog.
 */
public class LoginPresenter {

    public static final String TAG = "AutoLoginPrompt";

    private NoxActivity activity;

    public static LoginPresenter create(Activity activity) {
        LoginPresenter presenter = new LoginPresenter();
        presenter.activity = (NoxActivity) activity;
        return presenter;
    }

    public NoxActivity getContext() {
        return activity;
    }

    public void show() {
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        KSUserEntity user = userManager.getCachedUser();
        if (user != null && user.getPassword() != null && !"".equals(user.getPassword())) {
            AutoLoginPrompt prompt = AutoLoginPrompt.create(this);
            prompt.getUserModel().setUser(user);
            prompt.show(activity.getFragmentManager(), TAG);
        } else {
            LoginPresenter2.create(activity).show();
        }
    }

    public void switchAccount() {
        LoginPresenter2.dismiss(activity, TAG);
        LoginPresenter2.create(activity).show();
    }

    public void finish() {
        LoginPresenter2.dismiss(activity, TAG);
        activity.finish();
    }
}
