package com.telvovex.sdk.user.ui.presenter;

import android.app.Activity;

import com.telvovex.sdk.user.ui.view.BindTelGuideDialog;

/**
 * Shows the bind-phone guide on the given activity for a user without a phone number.
 */
public class BindPresenter {

    public static final String TAG = "BindTelGuideDialog";

    private Activity activity;

    public static BindPresenter create(Activity activity) {
        BindPresenter presenter = new BindPresenter();
        presenter.activity = activity;
        return presenter;
    }

    public Activity getContext() {
        return activity;
    }

    /**
     * @param alertMessage the guide's text (HTML); null keeps the layout's own text
     * @param extra        handed to BindTelAction.proceed when the guide is left: the callback
     *                     waiting for the bind result
     */
    public void show(String alertMessage, Object extra) {
        BindTelGuideDialog dialog = BindTelGuideDialog.create(this);
        dialog.getUserModel().setAlertMessage(alertMessage);
        dialog.getUserModel().setExtra(extra);
        dialog.show(activity.getFragmentManager(), TAG);
    }

    public void close() {
        LoginPresenter2.dismiss(activity, TAG);
    }
}
