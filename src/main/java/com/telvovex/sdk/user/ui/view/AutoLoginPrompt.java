/*
 * Shows a non-cancelable auto-login dialog that names the saved user. After the delay in the
 * integer resource "nox_auto_login_duration", it hands over to TimeoutHandler.onTimeout. Tapping
 * the switch text cancels that pending timeout, marks the prompt as switched and asks
 * LoginPresenter to switch account. create() wires the collaborators. When the fragment is rebuilt
 * without it, ensureDependencies fills whatever is missing in onCreateView, and if "user_context"
 * is not registered the host activity is finished instead.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.share.ui.widget.prompt.BasePrompt;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.ui.handler.TimeoutHandler;
import com.telvovex.sdk.user.ui.model.UserModel;
import com.telvovex.sdk.user.ui.presenter.LoginPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * <p>
 * 自动登录提示。
 * </p>
 */
public class AutoLoginPrompt extends BasePrompt implements View.OnClickListener {

    private TextView loadingText;
    private TextView switchText;
    private ViewController viewController;
    private LoginPresenter loginPresenter;
    private UserModel userModel;
    private TimeoutHandler timeoutHandler;
    private View contentView;
    /**
     * Becomes true once the switch text is tapped and is never reset; read through isSwitched.
     */
    private boolean switched;
    private SensorsTracker eventLogger;
    private WeakHandler uiHandler = new WeakHandler<>(this);
    /**
     * Built once by getTimeoutTask so the Runnable that was posted is the same instance later
     * removed, which removeCallbacks needs in order to match it.
     */
    private Runnable timeoutTask;
    private LogReporter analytics;

    /**
     * Unlike ensureDependencies, this does not copy the cached user into the new model;
     * showLoginHint later reads getUser() from it.
     */
    public static AutoLoginPrompt create(LoginPresenter loginPresenter) {
        AutoLoginPrompt autoLoginPrompt = new AutoLoginPrompt();
        autoLoginPrompt.setCancelable(false);
        autoLoginPrompt.setLoginPresenter(loginPresenter);

        UserModel userModel = new UserModel();
        TimeoutHandler timeoutHandler = new TimeoutHandler(autoLoginPrompt);
        ViewController viewController = new ViewController(loginPresenter.getContext());

        autoLoginPrompt.setUserModel(userModel);
        autoLoginPrompt.setTimeoutHandler(timeoutHandler);
        autoLoginPrompt.setViewController(viewController);
        autoLoginPrompt.setEventLogger(SensorsTracker.getInstance(loginPresenter.getContext()));

        return autoLoginPrompt;
    }

    private void bindViews(View contentView) {
        loadingText = (TextView) contentView.findViewById(ResourceUtils.getViewId(parentContext, "tv_loading"));
        switchText = (TextView) contentView.findViewById(ResourceUtils.getViewId(parentContext, "tv_switch"));
        Resources r = this.loginPresenter.getContext().getResources();
        // Posting here ties one pending timeout to each created view; postDelayed reads the
        // resource value as milliseconds.
        uiHandler.postDelayed(this.getTimeoutTask(), r.getInteger(ResourceUtils.getIntegerId(parentContext, "nox_auto_login_duration")));
    }

    /**
     * Fills in whatever create() did not set, so an instance built without the factory still has
     * every dependency; the user is then the saved one LoginPresenter shows the prompt for.
     */
    private void ensureDependencies() {
        // Runs on every onCreateView; each check keeps a value already set by create() or a
        // setter. The presenter is filled first because the view controller and event logger take
        // its context.
        setCancelable(false);

        if (this.loginPresenter == null) {
            this.setLoginPresenter(LoginPresenter.create(this.parentActivity));
        }

        if (this.getUserModel() == null) {
            this.setUserModel(new UserModel());
            // onCreateView has already returned early when "user_context" is absent, so the
            // UserManager read here is registered; its cached user is the one showLoginHint names.
            this.getUserModel().setUser(((UserManager) ContextRegistry.get("user_context")).getCachedUser());
        }

        if (this.getTimeoutHandler() == null) {
            this.setTimeoutHandler(new TimeoutHandler(this));
        }

        if (this.getViewController() == null) {
            this.setViewController(new ViewController(this.loginPresenter.getContext()));
        }

        if (this.eventLogger == null) {
            this.setEventLogger(SensorsTracker.getInstance(this.loginPresenter.getContext()));
        }

        if (this.uiHandler == null) {
            uiHandler = new WeakHandler<>(this);
        }

        // analytics is set only here, never in create(), so onClick relies on onCreateView having
        // run.
        if (this.analytics == null) {
            this.analytics = LogReporter.getInstance(ContextRegistry.getContext());
        }
    }

    private void showLoginHint() {
        Resources r = this.loginPresenter.getContext().getResources();
        // The string resource is a format whose argument is the saved user's name.
        this.loadingText.setText(r.getString(ResourceUtils.getStringId(parentContext, "nox_user_autologining")
                , this.userModel.getUser().getUserName()));
    }

    public Runnable getTimeoutTask() {
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // timeoutHandler is read when the task runs, not when the Runnable is built.
                    timeoutHandler.onTimeout();
                }
            };
        }
        return timeoutTask;
    }

    public void setViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    public void setEventLogger(SensorsTracker eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public void setTimeoutHandler(TimeoutHandler timeoutHandler) {
        this.timeoutHandler = timeoutHandler;
    }

    protected void bindListeners() {
        this.switchText.setOnClickListener(this);
    }

    public void setLoginPresenter(LoginPresenter loginPresenter) {
        this.loginPresenter = loginPresenter;
    }


    public LoginPresenter getLoginPresenter() {
        return loginPresenter;
    }


    public UserModel getUserModel() {
        return userModel;
    }

    public TimeoutHandler getTimeoutHandler() {
        return timeoutHandler;
    }

    public ViewController getViewController() {
        return viewController;
    }

    public boolean isSwitched() {
        return switched;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceUtils.getViewId(parentContext, "tv_switch")) {
            analytics.logUiClick("90", "nox_login", "AutoLoginPrompt", "btn_switch");
            eventLogger.trackView("nox_login", "click", "AutoLoginPrompt", "btn_switch");
            this.switched = true;
            // Uses the field directly, which bindViews has already filled through getTimeoutTask;
            // removing it keeps the timeout from firing after the user chose to switch.
            this.uiHandler.removeCallbacks(this.timeoutTask);
            this.loginPresenter.switchAccount();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the frameless style is in place when the dialog is built.
        setStyle(android.app.DialogFragment.STYLE_NO_FRAME,
                ResourceUtils.getStyleId(parentContext, "NoxCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//让弹框的无白色背景

        super.onCreateView(inflater, container, savedInstanceState);
        this.contentView = inflater.inflate(
                ResourceUtils.getLayoutId(parentContext, "nox_view_auto_login")
                , container, false);
        // Brought back after the process ended, before the SDK is inited again: the auto-login it
        // showed is gone, so the prompt closes with the SDK activity.
        if (ContextRegistry.get("user_context") == null) {
            this.parentActivity.finish();
            return contentView;
        }
        // Order matters: dependencies must exist before bindViews reads the presenter's resources
        // and posts the timeout, listeners need the bound views, and showLoginHint needs both the
        // loading text and the user model.
        this.ensureDependencies();
        this.bindViews(contentView);
        this.bindListeners();
        this.showLoginHint();
        return contentView;
    }


    @Override
    public void onDestroyView() {
        // The timeout posted for this view goes with it; a new view posts its own.
        uiHandler.removeCallbacks(getTimeoutTask());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a dimension resource and height wraps the content; applied again on
        // every resume.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(
                ResourceUtils.getDimenId(parentContext, "nox_auto_login_prompt_width")),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
