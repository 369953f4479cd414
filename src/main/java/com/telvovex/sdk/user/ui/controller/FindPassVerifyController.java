package com.telvovex.sdk.user.ui.controller;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.FindPasswordCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.ui.view.FindPassVerifyDialog;
import com.nox.client.entity.KSUserEntity;

/**
 * Find password, step 2: send the code again, and reset the password with the code. After a
 * reset the login dialog comes back with the phone and the new password.
 */
public class FindPassVerifyController {

    private FindPassVerifyDialog dialog;

    public FindPassVerifyController(FindPassVerifyDialog dialog) {
        this.dialog = dialog;
    }

    private UserManager getUserManager() {
        return (UserManager) ContextRegistry.get("user_context");
    }

    /**
     * The button stays disabled while the code is requested, then counts down, or is enabled
     * again when sending failed.
     */
    public void sendCode() {
        dialog.setCodeState(CodeButton.CodeButtonState.FORBIDDEN);
        getUserManager().sendPhoneCode(dialog.getModel().getUser(), new PhoneCheckCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                if (result.getCode() == 0) {
                    dialog.setCodeState(CodeButton.CodeButtonState.START);
                } else {
                    dialog.setCodeState(CodeButton.CodeButtonState.RESUME);
                    dialog.getTipHelper().showError(LoginController.messageOf(result));
                }
            }
        });
    }

    public void resetPassword() {
        final KSUserEntity user = dialog.getModel().getUser();
        getUserManager().submitPasswordReset(user, new FindPasswordCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                if (result.getCode() == 0) {
                    dialog.getTipHelper().reset();
                    KSUserEntity login = new KSUserEntity();
                    login.setUserName(user.getTelephone());
                    login.setPassword(user.getPassword());
                    dialog.getPresenter().complete(login);
                } else {
                    dialog.getTipHelper().showError(LoginController.messageOf(result));
                }
            }
        });
    }
}
