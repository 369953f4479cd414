package com.telvovex.sdk.user.ui.controller;

import android.text.TextUtils;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.LocalUserListCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.RegisterCallback;
import com.telvovex.sdk.user.error.ErrorMessages;
import com.telvovex.sdk.user.ui.model.LoginModel;
import com.telvovex.sdk.user.ui.presenter.LoginPresenter2;
import com.telvovex.sdk.user.ui.view.LoginDialog;
import com.nox.client.entity.KSUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Login dialog actions: load the saved accounts, log in with the typed user, fast play as a
 * guest. A login answers the SDK activity and closes it; a failure shows the server's message.
 */
public class LoginController {

    private LoginDialog dialog;

    public LoginController(LoginDialog dialog) {
        this.dialog = dialog;
    }

    private UserManager getUserManager() {
        return (UserManager) ContextRegistry.get("user_context");
    }

    /**
     * The message to show for a failed response: its own, else the text for its code.
     */
    public static String messageOf(ApiResponse response) {
        return TextUtils.isEmpty(response.getMessage())
                ? ErrorMessages.getMessage(response.getCode()) : response.getMessage();
    }

    /**
     * Reads the saved accounts and the last logged-in user, then fills the fields and the
     * account list.
     */
    public void loadAccounts() {
        final UserManager userManager = getUserManager();
        userManager.queryUsers(new LocalUserListCallback() {
            @Override
            public void finish(ApiResponse<List<KSUserEntity>> result) {
                LoginModel model = dialog.getModel();
                if (result.getCode() == 0 && result.getData() != null) {
                    model.setAccounts(new ArrayList<KSUserEntity>(result.getData()));
                }
                if (model.getUser() == null) {
                    model.setUser(userManager.getStoredUser());
                }
                if (dialog.getView() != null) {
                    dialog.fillFields();
                    dialog.showAccountHistory();
                }
            }
        });
    }

    public void login() {
        getUserManager().loginWithUser(dialog.getModel().getUser(), new LoginCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                onLoginResult(result);
            }
        });
    }

    /**
     * Creates a guest account and logs it in.
     */
    public void fastPlay() {
        final UserManager userManager = getUserManager();
        userManager.createGuest(new RegisterCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> result) {
                if (result.getCode() == 0 && result.getData() != null) {
                    userManager.loginWithUser(result.getData(), new LoginCallback() {
                        @Override
                        public void finish(ApiResponse<KSUserEntity> loginResult) {
                            onLoginResult(loginResult);
                        }
                    });
                } else {
                    dialog.getTipHelper().showError(messageOf(result));
                }
            }
        });
    }

    private void onLoginResult(ApiResponse<KSUserEntity> result) {
        if (result.getCode() == 0) {
            dialog.getTipHelper().reset();
            LoginPresenter2 presenter = dialog.getPresenter();
            presenter.getContext().dispatchResult(result);
            presenter.finish();
        } else {
            dialog.getTipHelper().showError(messageOf(result));
        }
    }
}
