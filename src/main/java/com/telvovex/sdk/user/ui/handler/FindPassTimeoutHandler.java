package com.telvovex.sdk.user.ui.handler;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.error.ErrorMessages;
import com.telvovex.sdk.user.ui.model.FindPassUserModel;
import com.telvovex.sdk.user.ui.controller.LoginController;
import com.telvovex.sdk.user.ui.view.FindPassInputTelDialog;
import com.nox.client.entity.KSUserEntity;

/**
 * Find password, step 1: "next" checks that the phone has an account (validate_id answers 1490
 * for a phone in use), sends it a code, then opens step 2.
 */
public class FindPassTimeoutHandler {

    /** checkPhone's code for a phone number that already has an account. */
    private static final int PHONE_EXISTS = 1490;

    private FindPassInputTelDialog dialog;

    public FindPassTimeoutHandler(FindPassInputTelDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog's first view: without a cached config, the contacts come from the config loaded
     * at init.
     */
    public void onFirstShow() {
        FindPassUserModel model = dialog.getUserModel();
        ConfigContext configContext = (ConfigContext) ContextRegistry.get("config_context");
        if (model.getConfig() == null && configContext != null) {
            model.setConfig(configContext.getNoxConfig());
            dialog.refreshTelLayout();
        }
    }

    public void onNext() {
        final KSUserEntity user = dialog.getUserModel().getUser();
        final UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        userManager.checkPhone(user, new PhoneCheckCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                if (result.getCode() != PHONE_EXISTS) {
                    // 1491 (no account) carries the server's text for the check itself.
                    dialog.getViewController().showError(result.getCode() == 1491
                            ? ErrorMessages.getMessage(1491) : LoginController.messageOf(result));
                    return;
                }
                userManager.sendPhoneCode(user, new PhoneCheckCallback() {
                    @Override
                    public void finish(ApiResponse<KSUserEntity> sent) {
                        if (sent.getCode() == 0) {
                            dialog.getViewController().reset();
                            dialog.getPresenter().next(user);
                        } else {
                            dialog.getViewController().showError(LoginController.messageOf(sent));
                        }
                    }
                });
            }
        });
    }
}
