/*
 * Drives the password-reset verification step: the user types a code sent to their telephone and a
 * new password, both are validated, copied into the model's user, and handed to the verify
 * controller to reset the password. create() wires the presenter, model, controller, tip helper
 * and tracker up front, and initDependencies fills in whichever of these are still missing when
 * the dialog was built another way, such as through the framework's no-argument constructor.
 * onCreateView must run initDependencies before bindViews, initListeners and showTelephoneHint,
 * because those read the model and the bound views. The finish, cancel and code buttons and the
 * back key all route through onClick and onKey.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.ui.controller.FindPassVerifyController;
import com.telvovex.sdk.user.ui.model.FindPassModel;
import com.telvovex.sdk.user.ui.presenter.FindPassPresenter2;
import com.telvovex.sdk.utils.ResourceUtils;

public class FindPassVerifyDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private FindPassPresenter2 presenter;

    private FindPassModel model;

    private FindPassVerifyController verifyController;

    private ViewController tipHelper;

    private SensorsTracker eventTracker;

    private TextView telText;

    private Button finishButton;

    private CodeButton codeButton;

    private Button cancelButton;

    private EditText codeInput;

    private EditText passInput;

    private LogReporter reporter;

    /**
     * Builds a fully wired dialog. The controller is given this dialog so it can call back into
     * it, and the tip helper and tracker take their context from the presenter.
     */
    public static FindPassVerifyDialog create(FindPassPresenter2 presenter) {
        FindPassVerifyDialog dialog = new FindPassVerifyDialog();
        dialog.setPresenter(presenter);
        FindPassModel model = new FindPassModel();
        FindPassVerifyController verifyController = new FindPassVerifyController(dialog);
        dialog.setModel(model);
        dialog.setVerifyController(verifyController);
        dialog.setTipHelper(ViewController.create(presenter.getContext()));
        dialog.setEventTracker(SensorsTracker.getInstance(presenter.getContext()));
        return dialog;
    }

    /**
     * Looks up views by resource name at runtime through ResourceUtils. The code button starts in
     * the START state.
     */
    private void bindViews(View rootView) {
        telText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_code_send_to_tel"));
        finishButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_finish"));
        cancelButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_cancel"));
        codeButton = (CodeButton) rootView.findViewById(ResourceUtils.getId(context, "btn_code"));
        codeButton.setState(CodeButton.CodeButtonState.START);
        codeInput = (EditText) rootView.findViewById(ResourceUtils.getId(context, "et_code"));
        passInput = (EditText) rootView.findViewById(ResourceUtils.getId(context, "et_pass"));
        // setImportantForAutofill exists only from API 26 (O). On those versions the code and
        // password fields, and their children, are kept out of platform autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            codeInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            passInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    private void initDependencies() {
        // Registers with setPresenter as well, so the field and anything the setter does stay in
        // step. Later steps read the presenter's context, so it has to be set first.
        if (this.presenter == null) {
            this.presenter = FindPassPresenter2.create(userSession);
            setPresenter(this.presenter);
        }

        if (getModel() == null) {
            setModel(new FindPassModel());
        }

        if (getVerifyController() == null) {
            setVerifyController(new FindPassVerifyController(this));
        }

        if (getTipHelper() == null) {
            setTipHelper(ViewController.create(presenter.getContext()));
        }

        if (eventTracker == null) {
            setEventTracker(SensorsTracker.getInstance(presenter.getContext()));
        }

        // Unlike the other dependencies, the reporter is fetched on every view creation, from the
        // global context registry.
        reporter = LogReporter.getInstance(ContextRegistry.getContext());
    }

    private void showTelephoneHint() {
        // Nothing is shown until the model holds a user with a telephone, so the hint text keeps
        // its layout default until then.
        if (model.getUser() == null || model.getUser().getTelephone() == null) {
            return;
        }
        // The string resource is a format pattern that takes the telephone number. The result is
        // rendered as HTML, so markup in the resource shows as styling.
        String rawHint = getResources().getString(ResourceUtils.getStringId(context, "nox_code_send_to_tel"));
        String hint = String.format(rawHint, model.getUser().getTelephone());
        telText.setText(Html.fromHtml(hint));
    }

    /**
     * Returns the first error message, or null when both fields pass. The code is checked before
     * the password. The code is trimmed, but the password is passed as typed, so spaces in it
     * count.
     */
    private String validateInput() {
        String code = codeInput.getText().toString().trim();
        String codeErrStr = FormValidator.checkCode(context, code);
        if (codeErrStr != null) {
            return codeErrStr;
        }

        String pass = passInput.getText().toString();
        return FormValidator.checkPassword(context, pass);
    }

    private void submit() {
        // The keyboard is hidden first, so the error or loading tip is not covered.
        KeyboardUtil.hideSoftInput(rootView);
        String errStr = validateInput();
        if (errStr == null) {
            // When the tip helper refuses a submit, the click is dropped without any message.
            if (!tipHelper.canSubmit()) {
                return;
            }

            tipHelper.showLoading();
            // Expects the model to already hold a user. The same trimmed code and untrimmed
            // password that passed validation are written into it before the controller resets the
            // password.
            model.getUser().setDynamicCode(codeInput.getText().toString().trim());
            model.getUser().setPassword(passInput.getText().toString());
            verifyController.resetPassword();
        } else {
            tipHelper.showError(errStr);
        }
    }

    private void cancel() {
        // Logs the click to both the log reporter and the tracker before the presenter closes the
        // flow.
        reporter.logUiClick("90", "find_pass", "FindPassVerifyDialog", "btn_cancel");
        eventTracker.trackView("find_pass", "click", "FindPassVerifyDialog", "btn_cancel");
        presenter.close();
    }

    public void setTipHelper(ViewController tipHelper) {
        this.tipHelper = tipHelper;
    }

    public void setEventTracker(SensorsTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    /**
     * Lets holders of the dialog change the code button's state after bindViews has set it to
     * START. It needs the views to be bound.
     */
    public void setCodeState(CodeButton.CodeButtonState state) {
        codeButton.setState(state);
    }

    public void setModel(FindPassModel model) {
        this.model = model;
    }

    public void setVerifyController(FindPassVerifyController verifyController) {
        this.verifyController = verifyController;
    }

    public void setPresenter(FindPassPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Routes dialog key events to onKey, so the back key goes through cancel().
        getDialog().setOnKeyListener(this);
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
    }

    public FindPassVerifyController getVerifyController() {
        return verifyController;
    }

    public FindPassPresenter2 getPresenter() {
        return presenter;
    }

    public FindPassModel getModel() {
        return model;
    }

    public ViewController getTipHelper() {
        return tipHelper;
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name at runtime and are not compile-time constants, so an
        // if/else chain is used instead of a switch.
        int viewId = v.getId();
        if (viewId == ResourceUtils.getId(context, "btn_finish")) {
            reporter.logUiClick("90", "find_pass", "FindPassVerifyDialog", "btn_finish");
            eventTracker.trackView("find_pass", "click", "FindPassVerifyDialog", "btn_finish");
            submit();
        } else if (viewId == ResourceUtils.getId(context, "btn_cancel")) {
            cancel();
        } else if (viewId == ResourceUtils.getId(context, "btn_code")) {
            // Sending a code is left entirely to the verify controller. No click is logged for it
            // here.
            verifyController.sendCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_verify_setpass"), container, false);
        this.rootView = root;

        initDependencies();
        bindViews(root);
        initListeners();
        // Order matters: dependencies, then views, then listeners that use those views, then the
        // hint that reads the model and a bound view.
        showTelephoneHint();

        // A tip helper reused from an earlier view is reset, so a stale loading or error state
        // does not carry over.
        if (tipHelper != null) {
            tipHelper.reset();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops the code button's timer before the view is torn down.
        codeButton.stopTimer();
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down of a back press is handled, so cancel() runs once per press. Returning
        // true keeps the dialog from handling that key-down itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancel();
            return true;
        }

        return false;
    }
}
