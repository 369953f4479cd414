/*
 * Sends the password form's user to the user center's changePassword and reacts on the dialog:
 * code 0 resets the validator, shows the success text and closes through onFinish; any other code
 * shows the server's message or a fallback text.
 */
package com.telvovex.sdk.share.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.FindPasswordCallback;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

/**
 * 修改密码：把表单填入的旧密码和新密码交给用户中心，成功后关闭修改框，失败时提示原因。
 */
public class PasswordPresenter {
    private final ModifyPassDialog dialog;

    public PasswordPresenter(ModifyPassDialog dialog) {
        this.dialog = dialog;
    }

    public void modifyPassword() {
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        KSUserEntity user = dialog.getPasswordModel().getUser();
        userManager.changePassword(user, new FindPasswordCallback() {
            @Override
            public void finish(ApiResponse<KSUserEntity> response) {
                // Resources are read when the answer arrives, from the activity the dialog's
                // session holds at that moment.
                Resources res = dialog.getSession().getActivity().getResources();
                if (response.getCode() == 0) {
                    dialog.getValidator().reset();
                    dialog.getValidator().show(res.getString(ResourceUtils.getStringId(dialog.getSession().getActivity(), "nox_modify_pass_success")));
                    dialog.onFinish();
                } else {
                    String message = response.getMessage();
                    // A null, empty or whitespace-only server message falls back to the
                    // nox_modify_pass_fail text.
                    if (!TimeFormatter.isNotEmpty(message)) {
                        message = res.getString(ResourceUtils.getStringId(dialog.getSession().getActivity(), "nox_modify_pass_fail"));
                    }
                    dialog.getValidator().showError(message);
                }
            }
        });
    }
}
