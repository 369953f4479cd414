package com.telvovex.sdk.user.ui.presenter;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.callback.RegisterCallback;
import com.telvovex.sdk.user.ui.controller.LoginController;
import com.telvovex.sdk.user.ui.controller.RegisterRouter;
import com.telvovex.sdk.user.ui.model.RegisterModel;
import com.telvovex.sdk.user.ui.view.RegisterDialog;
import com.nox.client.entity.KSUserEntity;

/**
 * Register dialog actions: send the SMS code to the phone, and register by phone (with the code)
 * or by user name. A registration logs the user in: the SDK activity gets the result and closes.
 */
public class RegisterPresenter {

    private RegisterDialog dialog;

    public RegisterPresenter(RegisterDialog dialog) {
        this.dialog = dialog;
    }

    private UserManager getUserManager() {
        return (UserManager) ContextRegistry.get("user_context");
    }

    /**
     * Sends a code to the model user's phone; once sent, the code button counts down.
     */
    public void sendCode() {
        getUserManager().sendPhoneCode(dialog.getRegisterModel().getUser(), new PhoneCheckCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                if (result.getCode() == 0) {
                    dialog.getViewController().reset();
                    dialog.telRegisterAdapter.setCodeState(CodeButton.CodeButtonState.START);
                } else {
                    dialog.getViewController().showError(LoginController.messageOf(result));
                }
            }
        });
    }

    public void register() {
        RegisterModel model = dialog.getRegisterModel();
        RegisterCallback callback = new RegisterCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                if (result.getCode() == 0) {
                    dialog.getViewController().reset();
                    RegisterRouter router = dialog.getUserUiController();
                    router.getContext().dispatchResult(result);
                    router.finish();
                } else {
                    dialog.getViewController().showError(LoginController.messageOf(result));
                }
            }
        };
        if (model.getRegisterType() == RegisterModel.RegisterType.TEL) {
            getUserManager().submitRegister(model.getUser(), callback);
        } else {
            getUserManager().submitUsernameRegister(model.getUser(), callback);
        }
    }
}
