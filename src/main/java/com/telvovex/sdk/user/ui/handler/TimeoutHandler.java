package com.telvovex.sdk.user.ui.handler;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.ui.controller.LoginController;
import com.telvovex.sdk.user.ui.presenter.LoginPresenter;
import com.telvovex.sdk.user.ui.view.AutoLoginPrompt;
import com.nox.client.entity.KSUserEntity;

/**
 * Runs when the auto-login prompt's delay ends without "switch": logs the saved user in. A login
 * answers the SDK activity and closes it; a failure shows the message and the login dialog.
 */
public class TimeoutHandler {

    private AutoLoginPrompt prompt;

    public TimeoutHandler(AutoLoginPrompt prompt) {
        this.prompt = prompt;
    }

    public void onTimeout() {
        if (prompt.isSwitched()) {
            return;
        }
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        userManager.autoLogin(new LoginCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                // "switch" pressed while logging in: the login dialog is already up.
                if (prompt.isSwitched()) {
                    return;
                }
                LoginPresenter presenter = prompt.getLoginPresenter();
                if (result.getCode() == 0) {
                    presenter.getContext().dispatchResult(result);
                    presenter.finish();
                } else {
                    prompt.getViewController().showError(LoginController.messageOf(result));
                    presenter.switchAccount();
                }
            }
        });
    }
}
