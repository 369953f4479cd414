/*
 * Shows a change-password dialog with an old-password field, a new-password field, a cancel button
 * and a finish button, and reports how it closed to an optional DialogResultListener. onCreateView
 * inflates the layout, builds any dependency that newInstance did not supply, binds the views,
 * wires the listeners and then hides the old-password field for guest users. Later steps use the
 * bound views, so this order matters. Finish validates the fields, copies them onto the model's
 * user and asks the PasswordPresenter to change the password; cancel or the back key dismisses the
 * dialog at once. The close reason recorded by onFinish or onCancel decides which dismiss callback
 * fires in onDestroyView.
 */
package com.telvovex.sdk.share.ui.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.common.ui.listener.DialogResult;
import com.telvovex.sdk.common.ui.listener.DialogResultListener;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.share.ui.model.PasswordModel;
import com.telvovex.sdk.share.ui.presenter.PasswordPresenter;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.utils.ResourceUtils;

public class ModifyPassDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private EditText oldPassInput;
    private EditText newPassInput;
    private Button cancelButton;
    private Button finishButton;
    private ShareLauncher session;
    private ViewController validator;
    private PasswordModel passwordModel;
    private PasswordPresenter passwordPresenter;
    /**
     * Set by onFinish or onCancel and read in onDestroyView. If the dialog goes away by another
     * path it stays null, and neither dismiss callback fires.
     */
    private DialogResult closeReason;
    /**
     * Optional receiver of click and dismiss events; every use checks it for null first.
     */
    private DialogResultListener listener;



    public void setValidator(ViewController validator) {
        this.validator = validator;
    }

    public void setPasswordModel(PasswordModel passwordModel) {
        this.passwordModel = passwordModel;
    }

    public void setPasswordPresenter(PasswordPresenter passwordPresenter) {
        this.passwordPresenter = passwordPresenter;
    }

    /**
     * Builds the dialog with its session, a fresh model, a presenter bound back to this dialog and
     * a ViewController made from the session's activity. The session must be non-null here because
     * its activity is read at once.
     */
    public static ModifyPassDialog newInstance(ShareLauncher session) {
        ModifyPassDialog dialog = new ModifyPassDialog();
        dialog.setSession(session);
        PasswordModel passwordModel = new PasswordModel();
        PasswordPresenter passwordPresenter = new PasswordPresenter(dialog);
        dialog.setPasswordModel(passwordModel);
        dialog.setPasswordPresenter(passwordPresenter);
        dialog.setValidator(ViewController.create(session.getActivity()));

        return dialog;
    }

    private void bindViews(View view) {
        oldPassInput = (EditText) view.findViewById(ResourceUtils.getId(context,"et_old_pass"));
        newPassInput = (EditText) view.findViewById(ResourceUtils.getId(context,"et_new_pass"));
        // Autofill exclusion only exists from API 26 (O) on, so older devices skip these calls.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oldPassInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            newPassInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        cancelButton = (Button) view.findViewById(ResourceUtils.getId(context,"btn_cancel"));
        finishButton = (Button) view.findViewById(ResourceUtils.getId(context,"btn_finish"));
    }

    /**
     * Covers dialogs created without newInstance by building each missing piece. The session is
     * rebuilt from userSession first because the validator needs its activity.
     */
    private void initDependencies() {

        if (session == null) {
            setSession(session = ShareLauncher.getInstance(userSession));
        }
        if (getPasswordModel() == null) {
            setPasswordModel(new PasswordModel());
        }
        if (getPasswordPresenter() == null) {
            setPasswordPresenter(new PasswordPresenter(this));
        }
        if (validator == null) {
            setValidator(ViewController.create(session.getActivity()));
        }
    }

    private void updateOldPassVisibility() {
        if (TimeFormatter.isGuest(passwordModel.getUser())) {
            oldPassInput.setVisibility(View.GONE);
        } else {
            oldPassInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first validation message, or null when every checked field passes. The old
     * password is checked first, and only for non-guest users; a message for it returns before the
     * new password is read.
     */
    private String checkPasswords() {
        String oldPass = null;
        String newPass = null;



        // 旧密码输入框可见时才校验旧密码
        if (!TimeFormatter.isGuest(passwordModel.getUser())) {
            oldPass = oldPassInput.getText().toString();
            String result = FormValidator.validatePassword(context, oldPass);
            if (result != null) {
                return result;
            }
        }

        newPass = newPassInput.getText().toString();
        String result = FormValidator.validatePassword(context, newPass);
        if (result != null) {
            return result;
        }
        return null;
    }
    private void submit() {
        // The keyboard is hidden on every finish tap, whether or not validation passes.
        KeyboardUtil.hideSoftInput(rootView);
        String error = checkPasswords();
        if (error == null) {
            // canSubmit gates the request; when it returns false the tap is ignored with no
            // message shown.
            if (validator.canSubmit()) {
                validator.showLoading();
                // Guests never see the old-password field, so only their new password is copied
                // onto the model's user.
                if (!TimeFormatter.isGuest(passwordModel.getUser())) {
                    passwordModel.getUser().setPassword(oldPassInput.getText().toString());
                }
                passwordModel.getUser().setNewPassword(newPassInput.getText().toString());
                // Called only after the model's user holds the entered passwords.
                passwordPresenter.modifyPassword();
            }
        } else {
            validator.showError(error);
        }
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        // Key events go to onKey, so the back key takes the cancel path.
        getDialog().setOnKeyListener(this);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }


    /**
     * Records CONFIRM before dismissing so that onDestroyView later fires onConfirmDismiss rather
     * than onCancelDismiss.
     */
    public void onFinish() {
        closeReason = DialogResult.CONFIRM;
        if(this.listener != null) {
            this.listener.onConfirmClick();
        }

        FragmentNavigator.dismiss(session.getActivity(), this);    }


    /**
     * Records CANCEL before dismissing; used by the cancel button and the back key alike.
     */
    public void onCancel() {
        closeReason = DialogResult.CANCEL;
        if(this.listener != null) {
            this.listener.onCancelClick();
        }
        FragmentNavigator.dismiss(session.getActivity(), this);	}

    public ShareLauncher getSession() {
        return session;
    }
    public void setSession(ShareLauncher session) {
        this.session = session;
    }

    public PasswordModel getPasswordModel() {
        return passwordModel;
    }

    public PasswordPresenter getPasswordPresenter() {
        return passwordPresenter;
    }

    public ViewController getValidator() {
        return validator;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name at run time through ResourceUtils, so each click is compared
        // with the looked-up value.
        if (ResourceUtils.getId(context,"btn_cancel") == id) {
            onCancel();
        } else if (ResourceUtils.getId(context,"btn_finish") == id) {
            submit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context,"nox_view_modify_pass"), container, false);
        initDependencies();
        bindViews(rootView);
        initListeners();
        // Reads the model's user and the bound field, so it must come after initDependencies and
        // bindViews.
        updateOldPassVisibility();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Dismiss callbacks run here, after the view is torn down; the click callbacks ran
        // earlier, before dismissal.
        if(this.listener != null) {
            if(this.closeReason == DialogResult.CONFIRM) {
                this.listener.onConfirmDismiss();
            } else if(this.closeReason == DialogResult.CANCEL) {
                this.listener.onCancelDismiss();
            }
        }
        super.onDestroyView();
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming the back key's down event routes it through onCancel, so the close reason and
        // listener are set as for the cancel button.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onCancel();
            return true;
        }
        return false;
    }
}
