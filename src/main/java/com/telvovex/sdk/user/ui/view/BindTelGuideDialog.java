/*
 * Shows a non-cancelable dialog that invites the user to bind a phone number, with an HTML alert
 * taken from BindUserModel. Either button ends in BindTelAction.proceed with the model's extra.
 * The bind button first runs BindTelHelper's bind flow and proceeds only on its success, while the
 * game button proceeds at once. The action's finish listener closes the BindPresenter, and
 * onCreateView fills any collaborator create() did not set before binding views and listeners.
 */
package com.telvovex.sdk.user.ui.view;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.callback.BindCallback;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.share.ui.session.BindTelHelper;
import com.telvovex.sdk.user.ui.model.BindUserModel;
import com.telvovex.sdk.user.ui.presenter.BindPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * 绑定手机引导框。
 */
public class BindTelGuideDialog extends CommonDialog
                            implements View.OnClickListener{

    private BindUserModel userModel;
    private BindPresenter bindPresenter;
    private TextView alertText;
    private Button bindButton;
    private Button gameButton;
    private View contentView;
    private SensorsTracker eventLogger;
    /**
     * Obtained when the dialog object is constructed, from the context ContextRegistry holds at
     * that moment.
     */
    private LogReporter analytics = LogReporter.getInstance(ContextRegistry.getContext());

    public static BindTelGuideDialog create(BindPresenter bindPresenter) {
        BindTelGuideDialog bindTelGuideDialog = new BindTelGuideDialog();
        bindTelGuideDialog.setCancelable(false);
        bindTelGuideDialog.setBindPresenter(bindPresenter);

        BindUserModel userModel = new BindUserModel();
        bindTelGuideDialog.setUserModel(userModel);


        bindTelGuideDialog.setEventLogger(SensorsTracker.getInstance(bindPresenter.getContext()));
        return bindTelGuideDialog;
    }

    private void bindViews(View contentView) {
        this.alertText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "tv_alert_msg"));
        this.gameButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_game"));
        this.bindButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_bind"));
    }

    /**
     * The presenter is filled first because the event logger takes its context; values already set
     * by create() or setters are kept.
     */
    private void ensureDependencies() {
        setCancelable(false);

        if (this.bindPresenter == null) {
            this.setBindPresenter(BindPresenter.create(activity));
        }

        if (this.getUserModel() == null) {
            this.setUserModel(new BindUserModel());
        }

        if (this.eventLogger == null) {
            this.setEventLogger(SensorsTracker.getInstance(this.bindPresenter.getContext()));
        }
    }

    private void showAlert() {
        this.fillAlertText();
    }

    private void fillAlertText() {
        // A null message leaves the text view as the layout defines it; otherwise the message is
        // parsed as HTML, so tags in it render as formatting.
        if (this.userModel.getAlertMessage() != null) {
            this.alertText.setText(Html.fromHtml(this.userModel.getAlertMessage()));
        }
    }


    public void setEventLogger(SensorsTracker eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void setUserModel(BindUserModel userModel) {
        this.userModel = userModel;
    }

    public void setBindPresenter(BindPresenter bindPresenter) {
        this.bindPresenter = bindPresenter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        this.gameButton.setOnClickListener(this);
        this.bindButton.setOnClickListener(this);
    }

    public BindUserModel getUserModel() {
        return userModel;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A fresh action is built on every click, whatever view was tapped; its listener closes
        // the presenter once the action reports it has finished.
        final BindTelAction action = new BindTelAction(this.bindPresenter.getContext());
        action.setListener(new BindTelAction.BindTelListener() {
            @Override
            public void onFinished() {
                BindTelGuideDialog.this.bindPresenter.close();
            }
        });

        if (id == ResourceUtils.getViewId(context, "btn_bind")) {
            analytics.logUiClick("90", "nox_bind_tel", "BindTelGuideDialog", "btn_bind");
            eventLogger.trackView("nox_bind_tel", "click", "BindTelGuideDialog", "btn_bind");
            // Only onSuccess continues the flow; start, failure and cancel do nothing, so the
            // dialog stays as it is.
            BindTelHelper.getInstance(this.bindPresenter.getContext()).startBind(new BindCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(ApiResponse response) {
                    action.proceed(BindTelGuideDialog.this.userModel.getExtra());
                }
            });

        } else if (id == ResourceUtils.getViewId(context, "btn_game")) {
            analytics.logUiClick("90", "nox_bind_tel", "BindTelGuideDialog", "btn_game");
            eventLogger.trackView("nox_bind_tel", "click", "BindTelGuideDialog", "btn_game");
            // The game button skips binding and proceeds with the same extra the bind path uses.
            action.proceed(this.userModel.getExtra());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.contentView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "nox_view_bind_tel_guide")
                , container, false);
        // ensureDependencies runs first so the presenter and model exist; initListeners needs the
        // buttons found by bindViews, and showAlert needs both the model and the alert view.
        this.ensureDependencies();
        this.bindViews(contentView);
        this.initListeners();
        this.showAlert();
        return contentView;
    }
}
