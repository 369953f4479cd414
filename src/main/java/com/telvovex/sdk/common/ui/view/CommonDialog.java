package com.telvovex.sdk.common.ui.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Base of the SDK's dialogs, shown on the current activity. Keeps that activity, the SDK activity
 * when the dialog is shown on it (userSession, else null), the context used for resource look-ups
 * and the dialog's root view.
 */
public abstract class CommonDialog extends DialogFragment {
    protected final String TAG = getClass().getName();

    protected Context context;
    protected Activity activity;
    protected NoxActivity userSession;
    protected View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        this.activity = activity;
        if (activity instanceof NoxActivity) {
            userSession = (NoxActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        return null;
    }

    /** The context resources are looked up with. */
    public Context getResourceContext() {
        return context;
    }

    /** Binds the dialog's listeners; dialogs call it once their views are bound. */
    protected void initListeners() {
    }
}
