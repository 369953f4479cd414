/*
 * Drives the telephone registration form, which needs a phone number, a code requested through the
 * code button, and a password. The code button checks only the phone before asking the presenter
 * to send a code. Finish checks phone, code, password and agreement in order, stores a
 * KSUserEntity of type TEL on the dialog's shared RegisterModel, and asks the presenter to
 * register. Errors are shown through the dialog's ViewController. setDialog must be called before
 * attach, and RegisterDialog stops the code button's timer when its view is destroyed.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.share.ui.widget.ToggleImageView;
import com.telvovex.sdk.user.ui.model.RegisterModel;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

public class TelRegisterViewAdapter implements View.OnClickListener {

    private static final String TAG = TelRegisterViewAdapter.class.getName();
    private EditText telEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private CodeButton codeButton;
    private Button cancelButton;
    private Button finishButton;
    private TextView tvAgree;
    private TextView tvAgreeCat;
    private ToggleImageView agreeToggle;
    private View rootView;
    private RegisterDialog dialog;

    /**
     * Does nothing before attach, while codeButton is still null; RegisterDialog calls it from
     * onDestroyView.
     */
    public void stopCodeTimer() {
        if (codeButton != null) {
            codeButton.stopTimer();
        }
    }

    /**
     * Needs rootView and dialog to be set already; every id is looked up by name in the dialog's
     * resource context.
     */
    private void bindViews() {
        telEdit = (EditText) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "et_tel"));
        codeEdit = (EditText) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "et_code"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "et_pass"));
        // As in the name form, autofill is turned off for all three fields from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            codeEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        codeButton = (CodeButton) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "btn_code"));
        // The code button is put in READY each time the form is bound.
        codeButton.setState(CodeButton.CodeButtonState.READY);
        cancelButton = (Button) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "btn_cancel"));
        finishButton = (Button) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "btn_finish"));
        tvAgree = (TextView) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "tv_agree"));
        tvAgreeCat = (TextView) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "tv_agree_cat"));
        agreeToggle = (ToggleImageView) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "toggle_agree"));
        // The agreement starts accepted, so validate's last check passes unless the user clears
        // it.
        agreeToggle.setChecked(true);
    }

    private void bindListeners() {
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        tvAgreeCat.setOnClickListener(this);
        agreeToggle.setOnClickListener(this);
    }

    /**
     * Only the phone is checked here. A valid phone goes onto a fresh KSUserEntity set on the
     * model, and submit later builds its own full entity. When canSubmit is false, nothing happens
     * and no error is shown.
     */
    private void sendCode() {
        KeyboardUtil.hideSoftInput(rootView);
        String phone = telEdit.getText().toString().trim();
        String m = FormValidator.checkTelephone(
                dialog.getUserUiController().getContext(), phone);
        if (m == null) {
            if (dialog.getViewController().canSubmit()) {
                dialog.getViewController().showLoading();
                KSUserEntity user = new KSUserEntity();
                user.setTelephone(phone);
                dialog.getRegisterModel().setUser(user);
                dialog.getPresenter().sendCode();
            }
        } else {
            dialog.getViewController().showError(m);
        }
    }

    /**
     * Returns the first failing check's message, or null when all pass. The order is phone, code,
     * password, agreement, so a bad phone hides every later error. Phone and code are trimmed; the
     * password is checked exactly as typed.
     */
    private String validate() {
        Resources resources = dialog.getUserUiController().getContext().getResources();
        String phone = telEdit.getText().toString().trim();
        String m = FormValidator.checkTelephone(
                dialog.getUserUiController().getContext(), phone);
        if (m != null) {
            return m;
        }
        String code = codeEdit.getText().toString().trim();
        m = FormValidator.checkCode(
                dialog.getUserUiController().getContext(), code);
        if (m != null) {
            return m;
        }
        String pass = passwordEdit.getText().toString();
        m = FormValidator.checkPassword(
                dialog.getUserUiController().getContext(), pass);
        if (m != null) {
            return m;
        }
        if (!agreeToggle.isChecked()) {
            return resources.getString(ResourceUtils.getStringId(dialog.getUserUiController().getContext(), "nox_error_agree"));
        }
        return null;
    }

    /**
     * The keyboard is hidden before validating so it does not cover the result. When canSubmit is
     * false, nothing happens. The telephone doubles as the user name, read back from the entity
     * after setTelephone.
     */
    private void submit() {
        KeyboardUtil.hideSoftInput(rootView);
        String m = validate();
        if (m == null) {
            if (dialog.getViewController().canSubmit()) {
                dialog.getViewController().showLoading();
                KSUserEntity user = new KSUserEntity();
                String account = telEdit.getText().toString().trim();
                user.setTelephone(account);
                user.setUserName(user.getTelephone());
                String code = codeEdit.getText().toString().trim();
                user.setDynamicCode(code);
                String pass = passwordEdit.getText().toString();
                user.setPassword(pass);
                dialog.getRegisterModel().setUser(user);
                dialog.getRegisterModel().setRegisterType(RegisterModel.RegisterType.TEL);
                // register takes no arguments, so the user and the register type must be on the
                // shared model before it is called.
                dialog.getPresenter().register();
            }
        } else {
            dialog.getViewController().showError(m);
        }
    }

    /**
     * Both reporters log the click before the router closes the flow.
     */
    private void cancel() {
        dialog.analytics.logUiClick("90", "register", "TelRegisterViewAdapter", "btn_cancel");
        dialog.eventReporter.trackView("register", "click", "TelRegisterViewAdapter", "btn_cancel");
        dialog.getUserUiController().close();
    }

    public void attach(View view) {
        rootView = view;
        bindViews();
        bindListeners();
    }

    /**
     * Lets code outside this form change the code button's state; the call is ignored before
     * attach.
     */
    public void setCodeState(CodeButton.CodeButtonState state) {
        if (codeButton != null) {
            codeButton.setState(state);
        }
    }

    public void setDialog(RegisterDialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so they are not constants and cannot be switch
        // labels; each branch compares against a fresh lookup.
        final int id = v.getId();
        if (id == ResourceUtils.getId(dialog.getResourceContext(), "btn_finish")) {
            dialog.analytics.logUiClick("90","register", "TelRegisterViewAdapter", "btn_finish");
            dialog.eventReporter.trackView("register", "click", "TelRegisterViewAdapter", "btn_finish");
            submit();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "btn_cancel")) {
            cancel();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "btn_code")) {
            sendCode();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "tv_agree")
                || id == ResourceUtils.getId(dialog.getResourceContext(), "toggle_agree")) {
            // The label and the toggle icon both flip the same agreement state.
            agreeToggle.toggle();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "tv_agree_cat")) {
            // Asks DialogManager to show the agreements page, with its title taken from a string
            // resource looked up by name.
            DialogManager.getInstance().showWebPage(dialog.getUserUiController().getContext(),
                    "https://sdk-portal.example/sdk/agreements",
                    dialog.getUserUiController().getContext().getResources().getString(ResourceUtils.getStringId(dialog.getUserUiController().getContext(), "nox_yeshen_agreements")),null, null);
        }
    }
}
