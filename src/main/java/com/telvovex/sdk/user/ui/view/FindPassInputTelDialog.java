/*
 * Collects a phone number as the first step of password recovery and checks it with FormValidator.
 * When the number is valid and the ViewController allows a submit, it shows loading and stores a
 * KSUserEntity whose telephone and user name are both that number in FindPassUserModel. It then
 * calls FindPassTimeoutHandler.onNext. The cancel button and a Back key press both reach
 * FindPassPresenter.cancel. On its first view the dialog loads the cached config and calls
 * onFirstShow; later views only redo the contacts line.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.user.ui.handler.FindPassTimeoutHandler;
import com.telvovex.sdk.user.ui.model.FindPassUserModel;
import com.telvovex.sdk.user.ui.presenter.FindPassPresenter;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

/**
 * 忘记密码输入手机对话框。
 */
public class FindPassInputTelDialog extends CommonDialog
        implements DialogInterface.OnKeyListener
        , View.OnClickListener {

    /**
     * Belongs to the dialog instance, not the view, so the cache load and onFirstShow run once
     * even when the view is rebuilt.
     */
    private boolean firstShow = true;
    private ViewController viewController;
    private FindPassUserModel userModel;
    private FindPassTimeoutHandler inputTelController;
    private FindPassPresenter presenter;
    private SensorsTracker eventLogger;
    private Button nextButton, cancelButton;
    private EditText telEditText;
    private TextView contactsText;
    private LogReporter analytics;
    private View contentView;

    public static FindPassInputTelDialog create(FindPassPresenter presenter) {
        FindPassInputTelDialog inputTelDialog = new FindPassInputTelDialog();
        inputTelDialog.setPresenter(presenter);

        FindPassUserModel userModel = new FindPassUserModel();
        FindPassTimeoutHandler inputTelController = new FindPassTimeoutHandler(inputTelDialog);
        inputTelDialog.setUserModel(userModel);
        inputTelDialog.setInputTelController(inputTelController);
        inputTelDialog.setViewController(ViewController.create(presenter.getContext()));
        inputTelDialog.setEventLogger(SensorsTracker.getInstance(presenter.getContext()));
        return inputTelDialog;
    }

    private void bindViews(View contentView) {
        this.telEditText = (EditText) contentView.findViewById(ResourceUtils.getViewId(context, "et_tel"));
        // 禁止系统自动填充
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            telEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        this.contactsText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "tv_contacts"));
        this.nextButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_next"));
        this.cancelButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_cancel"));
    }

    private void ensureDependencies() {

        if (this.presenter == null) {
            this.setPresenter(FindPassPresenter.create(this.activity));
        }

        if (this.getUserModel() == null) {
            this.setUserModel(new FindPassUserModel());
        }

        if (this.getInputTelController() == null) {
            this.setInputTelController(new FindPassTimeoutHandler(this));
        }
        if (this.getViewController() == null) {
            this.setViewController(ViewController.create(this.presenter.getContext()));
        }

        if (this.eventLogger == null) {
            this.setEventLogger(SensorsTracker.getInstance(this.presenter.getContext()));
        }

        // Unlike the other collaborators, analytics is reassigned on every onCreateView rather
        // than only when null.
        analytics = LogReporter.getInstance(ContextRegistry.getContext());
    }

    /**
     * 从缓存中加载游戏配置。
     */
    private void loadCachedConfig() {
        Logger.info(TAG,"使用share缓存");
        // Reads the config stored under "CACHE_KEY_CONFIG", passing the model's current config as
        // well, and stores the result back in the model, where refreshTelLayout checks it.
        NoxConfigEntity config = ContextCache.getInstance().getObject(
                "CACHE_KEY_CONFIG"
                , NoxConfigEntity.class
                , this.userModel.getConfig());
        this.userModel.setConfig(config);
    }

    private void initView() {
        if (this.firstShow) {
            this.firstShow = false;
            // The config is loaded before refreshTelLayout, which hides the contacts line whenever
            // the config is null.
            this.loadCachedConfig();
            this.refreshTelLayout();
            this.inputTelController.onFirstShow();
        } else {
            this.refreshTelLayout();
        }
    }

    /**
     * 取消按钮或返回键的处理。
     */
    private void onCancelClicked() {
        // Logged here rather than in onClick so the Back key path is tracked too.
        analytics.logUiClick("90","find_pass", "FindPassInputTelDialog", "btn_cancel");
        eventLogger.trackView("find_pass", "click", "FindPassInputTelDialog", "btn_cancel");
        this.presenter.cancel();
    }

    private String validateTel() {
        String tel = this.telEditText.getText().toString().trim();
        // Returns null for a valid number and an error message otherwise; the text is trimmed
        // first, so surrounding spaces do not fail the check.
        return FormValidator.checkTelephone(this.context, tel);
    }

    private void onNextClicked() {

        // The keyboard is hidden before validation, so it closes whether or not the number passes.
        KeyboardUtil.hideSoftInput(this.contentView);

        String errorMsg = this.validateTel();
        if (errorMsg == null) {
            // When canSubmit is false the tap does nothing further and no error is shown.
            if (this.viewController.canSubmit()) {
                this.viewController.showLoading();
                KSUserEntity user = new KSUserEntity();
                user.setTelephone(this.telEditText.getText().toString().trim());
                // The trimmed number doubles as the user name.
                user.setUserName(user.getTelephone());
                this.userModel.setUser(user);
                this.inputTelController.onNext();
            }
        } else {
            this.viewController.showError(errorMsg);
        }
    }

    public void setViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    public void setEventLogger(SensorsTracker eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void setUserModel(FindPassUserModel userModel) {
        this.userModel = userModel;
    }

    public void setInputTelController(FindPassTimeoutHandler inputTelController) {
        this.inputTelController = inputTelController;
    }

    public void setPresenter(FindPassPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Registered on the dialog itself so onKey receives the dialog's key events, including
        // Back.
        this.getDialog().setOnKeyListener(this);
        this.nextButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    public void refreshTelLayout() {

        // The params object is changed in place, so requestLayout is called after each margin
        // change to apply it.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) this.telEditText.getLayoutParams();

        // Config loaded and contacts non-empty: margin 0 and the contacts view shows that text.
        // Contacts empty or null, or no config: margin set to the "nox_margin" dimension and the
        // contacts view gone.
        if (this.userModel.getConfig() != null && this.userModel.getContacts() != null) {
            if (this.userModel.getContacts().length() > 0) {
                params.bottomMargin = 0;
                this.telEditText.requestLayout();
                this.contactsText.setVisibility(View.VISIBLE);
                this.contactsText.setText(userModel.getContacts());
            } else {
                params.bottomMargin = (int) telEditText.getResources().
                        getDimension(ResourceUtils.getDimenId(context, "nox_margin"));
                this.telEditText.requestLayout();
                contactsText.setVisibility(View.GONE);
            }

        } else {
            params.bottomMargin = (int) telEditText.getResources().
                    getDimension(ResourceUtils.getDimenId(context, "nox_margin"));
            this.telEditText.requestLayout();
            contactsText.setVisibility(View.GONE);
        }
    }


    public ViewController getViewController() {
        return viewController;
    }

    public FindPassUserModel getUserModel() {
        return userModel;
    }


    public FindPassTimeoutHandler getInputTelController() {
        return inputTelController;
    }


    public FindPassPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both events are logged for every Next tap, before validation, so rejected attempts are
        // tracked as well.
        if (id == ResourceUtils.getViewId(this.context, "btn_next")) {
            analytics.logUiClick("90","find_pass", "FindPassInputTelDialog", "btn_next");
            eventLogger.trackView("find_pass", "click", "FindPassInputTelDialog", "btn_next");
            this.onNextClicked();
        } else if (id == ResourceUtils.getViewId(this.context, "btn_cancel")) {
            this.onCancelClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "nox_view_input_tel")
                , container, false);
        // Order matters: dependencies exist before views are bound, listeners need the bound
        // buttons, initView needs the model and views, and the view controller is reset after
        // onFirstShow may have run.
        this.ensureDependencies();
        this.bindViews(this.contentView);
        this.initListeners();
        this.initView();
        this.viewController.reset();
        return contentView;
    }

    @Override
    public boolean onKey(
                DialogInterface dialog
                , int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key-down of Back cancels, so one press calls cancel once; the key-up and all
        // other keys return false and are left unhandled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    this.onCancelClicked();
                    handled = true;
                }
                break;
            default:
                break;
        }
        return handled;
    }
}
