/*
 * Builds a phone-binding dialog from a layout resource and wires its buttons: the code button
 * checks the number and asks the user center for a code, the bind button checks number and code
 * and submits both, and cancel dismisses. A one-slot array records success so the dismiss
 * listener, which every close passes through, can tell cancel from success. Callback events arrive
 * as onStart, then onFailure for each failed submit, then onSuccess or onCancel, then onFinish.
 */
package com.telvovex.sdk.share.ui.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.callback.BindCallback;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

/**
 * 绑定手机：弹出手机号+验证码输入框，发送验证码，提交绑定。成功时 onSuccess 收到绑定后的用户，
 * 取消时 onCancel，每次提交失败 onFailure；关闭时 onFinish。
 */
public class BindTelHelper {
    private final Context context;
    private final ViewController toaster;

    /**
     * A new helper is made on each call; the context must be able to host a dialog and is also
     * used for error messages.
     */
    private BindTelHelper(Context context) {
        this.context = context;
        this.toaster = ViewController.create(context);
    }

    public static BindTelHelper getInstance(Context context) {
        return new BindTelHelper(context);
    }

    /**
     * Same as request.
     */
    public void startBind(BindCallback callback) {
        request(callback);
    }

    @SuppressWarnings("unchecked")
    public void request(final BindCallback callback) {
        final UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "nox_view_bind_tel"), null);
        final EditText telInput = (EditText) view.findViewById(ResourceUtils.getId(context, "et_tel"));
        final EditText codeInput = (EditText) view.findViewById(ResourceUtils.getId(context, "et_code"));
        final CodeButton codeButton = (CodeButton) view.findViewById(ResourceUtils.getId(context, "btn_code"));
        Button cancelButton = (Button) view.findViewById(ResourceUtils.getId(context, "btn_cancel"));
        final Button bindButton = (Button) view.findViewById(ResourceUtils.getId(context, "btn_bind"));

        // Cancelable, so the back key closes it through the same dismiss path as the cancel
        // button.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
        // An array so the anonymous listeners can write it; it is set only after a successful
        // bind, before dismiss.
        final boolean[] bound = new boolean[1];
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Stops the countdown so it does not keep running after the dialog closes.
                codeButton.stopTimer();
                // Without a successful bind, any close counts as cancel; onFinish follows in both
                // cases.
                if (!bound[0]) {
                    callback.onCancel();
                }
                callback.onFinish();
            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = telInput.getText().toString().trim();
                // A non-null result is the error text to show; null means the number passed.
                String error = FormValidator.checkTelephone(context, phone);
                if (error != null) {
                    toaster.showError(error);
                    return;
                }
                // Switched to START before the request is sent; only a failed send puts it back to
                // RESUME, while success leaves it running.
                codeButton.setState(CodeButton.CodeButtonState.START);
                // Only the telephone is filled; the user center gets a fresh entity, not the
                // logged-in user.
                KSUserEntity entity = new KSUserEntity();
                entity.setTelephone(phone);
                userManager.sendPhoneCode(entity, new PhoneCheckCallback() {
                    @Override
                    public void finish(ApiResponse<KSUserEntity> response) {
                        if (response.getCode() != 0) {
                            codeButton.setState(CodeButton.CodeButtonState.RESUME);
                            toaster.showError(message(response, "nox_error_send_code"));
                        }
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(v);
                String phone = telInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // The number is checked first and the code only when the number passes, so one
                // error shows at a time.
                String error = FormValidator.checkTelephone(context, phone);
                if (error == null) {
                    error = FormValidator.checkCode(context, code);
                }
                if (error != null) {
                    toaster.showError(error);
                    return;
                }
                // Disabled while the submit is in flight and re-enabled whatever the answer.
                bindButton.setEnabled(false);
                KSUserEntity entity = new KSUserEntity();
                entity.setTelephone(phone);
                entity.setDynamicCode(code);
                userManager.submitTelephoneBind(entity, new com.telvovex.sdk.user.callback.BindCallback() {
                    @Override
                    public void finish(ApiResponse<KSUserEntity> response) {
                        bindButton.setEnabled(true);
                        if (response.getCode() == 0) {
                            // Set before dismiss, whose listener reads it to skip onCancel.
                            bound[0] = true;
                            callback.onSuccess(response);
                            dialog.dismiss();
                        } else {
                            toaster.showError(message(response, "nox_error_bind_tel"));
                            // The dialog stays open for another try; onFailure fires for each
                            // failed submit.
                            callback.onFailure();
                        }
                    }
                });
            }
        });

        // onStart fires before the dialog is shown.
        callback.onStart();
        dialog.show();
    }

    /**
     * Uses the server's text when present, else the named string resource; unlike
     * PasswordPresenter, whitespace-only text counts as present here.
     */
    private String message(ApiResponse<KSUserEntity> response, String fallback) {
        String message = response.getMessage();
        if (message == null || message.length() == 0) {
            message = context.getResources().getString(ResourceUtils.getStringId(context, fallback));
        }
        return message;
    }
}
