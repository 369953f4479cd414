/*
 * Drives the username registration form: after setDialog and attach, it finds the form's views by
 * resource name and routes their clicks to onClick. On finish it checks the name, the password and
 * the agreement toggle in that order. A valid form is packed into a KSUserEntity, stored on the
 * dialog's shared RegisterModel with type NAME, and then the dialog's presenter is asked to
 * register. Otherwise the first failing check's message is shown through the dialog's
 * ViewController. The dialog supplies every collaborator, so setDialog must be called before
 * attach.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.res.Resources;
import android.os.Build;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.dialog.DialogManager;
import com.telvovex.sdk.common.ui.format.InputCharFilter;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.share.ui.widget.ToggleImageView;
import com.telvovex.sdk.user.ui.model.RegisterModel;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

public class NameRegisterViewAdapter implements View.OnClickListener {

    private EditText nameEdit;
    private EditText passwordEdit;
    private Button cancelButton;
    private Button finishButton;
    private TextView tvAgree;
    private TextView tvAgreeCat;
    private ToggleImageView agreeToggle;
    private View rootView;
    /**
     * Owner of the shared model, presenter, view controller, router and reporters used by every
     * action here; null until setDialog.
     */
    private RegisterDialog dialog;

    /**
     * Needs rootView and dialog to be set already, because each view is found by an id looked up
     * by name in the dialog's resource context.
     */
    private void bindViews() {
        nameEdit = (EditText) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "et_name"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtils.getId(dialog.getResourceContext(), "et_pass"));
        // Autofill importance exists only from API 26; this setting keeps autofill services from
        // offering to fill these fields or anything inside them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nameEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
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
        tvAgree.setOnClickListener(this);
        tvAgreeCat.setOnClickListener(this);
        agreeToggle.setOnClickListener(this);
        // NumberKeyListener drops any typed character that is not in the array from
        // InputCharFilter. getInputType separately asks for a text keyboard with the email-address
        // variation, so the keyboard layout and the allowed characters are set independently.
        nameEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return InputCharFilter.getAcceptedChars();
            }
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            }
        });
    }

    /**
     * Returns the message of the first failing check, or null when all pass. Checks run name,
     * password, then agreement, so an invalid name hides any password error. The name is trimmed
     * before checking, but the password is checked exactly as typed.
     */
    private String validate() {
        Resources resources = dialog.getUserUiController().getContext().getResources();
        String name = nameEdit.getText().toString().trim();
        String m = FormValidator.checkUserName(
                dialog.getUserUiController().getContext(), name);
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
     * The keyboard is hidden before anything else so it does not cover the error or loading view.
     * When canSubmit returns false, nothing happens and no error is shown. The entity reuses the
     * same trimmed name and untrimmed password that validate accepted.
     */
    private void submit() {
        KeyboardUtil.hideSoftInput(rootView);
        String m = validate();
        if (m == null) {
            if (dialog.getViewController().canSubmit()) {
                dialog.getViewController().showLoading();
                KSUserEntity user = new KSUserEntity();
                user.setUserName(nameEdit.getText().toString().trim());
                String pass = passwordEdit.getText().toString();
                user.setPassword(pass);
                // register takes no arguments, so the user and the register type must be on the
                // shared model before it is called.
                dialog.getRegisterModel().setUser(user);
                dialog.getRegisterModel().setRegisterType(RegisterModel.RegisterType.NAME);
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
        dialog.analytics.logUiClick("90","register", "NameRegisterViewAdapter", "btn_cancel");
        dialog.eventReporter.trackView("register", "click", "NameRegisterViewAdapter", "btn_cancel");
        dialog.getUserUiController().close();
    }

    /**
     * Posting runs requestFocus from the view's message queue after the current pass. Before
     * attach, nameEdit is null and the call does nothing. Any exception thrown here is ignored.
     */
    public void focusName() {
        try {
            if (nameEdit != null) {
                nameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        nameEdit.requestFocus();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * The root is stored first because bindViews searches it. Listeners are bound afterwards
     * because they use the fields bindViews fills.
     */
    public void attach(View view) {
        rootView = view;
        bindViews();
        bindListeners();
    }

    public void setDialog(RegisterDialog dialog) { this.dialog = dialog; }

    /**
     * Called from RegisterDialog.onDestroyView; this adapter has nothing to release.
     */
    public void onDetach() {}

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so they are not constants and cannot be switch
        // labels; each branch compares against a fresh lookup.
        final int id = v.getId();
        if (id == ResourceUtils.getId(dialog.getResourceContext(), "btn_finish")) {
            dialog.analytics.logUiClick("90","register", "NameRegisterViewAdapter", "btn_finish");
            dialog.eventReporter.trackView("register", "click", "NameRegisterViewAdapter", "btn_finish");
            submit();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "btn_cancel")) {
            cancel();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "tv_agree")
                || id == ResourceUtils.getId(dialog.getResourceContext(), "toggle_agree")) {
            // The label and the toggle icon both flip the same agreement state.
            agreeToggle.toggle();
        } else if (id == ResourceUtils.getId(dialog.getResourceContext(), "tv_agree_cat")) {
            // Asks DialogManager to show the agreements page, with its title taken from a string
            // resource looked up by name.
            DialogManager.getInstance().showWebPage(dialog.getUserUiController().getContext(), "https://sdk-portal.example/sdk/agreements",
                    dialog.getUserUiController().getContext().getResources().getString(ResourceUtils.getStringId(dialog.getUserUiController().getContext(), "nox_yeshen_agreements")),null, null);
        }
    }
}
