package com.telvovex.sdk.common.ui.format;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.telvovex.sdk.common.ui.listener.DialogListener;
import com.telvovex.sdk.share.ui.widget.prompt.LoadPrompt;
import com.telvovex.sdk.share.ui.widget.prompt.WeakErrorPrompt;

/**
 * The prompts of one screen: a loading prompt that also gates submits (one submit at a time until
 * an error or reset), weak error prompts, short messages and a confirm dialog.
 */
public class ViewController {
    private final Context context;
    private LoadPrompt loadPrompt;
    private boolean busy;
    private String message;

    public ViewController(Context context) {
        this.context = context;
    }

    public static ViewController create(Context context) {
        return new ViewController(context);
    }

    /** Clears a left-over loading prompt and opens the submit gate. */
    public void reset() {
        dismissLoading();
        busy = false;
    }

    /** True while no submit is in progress. */
    public boolean canSubmit() {
        return !busy;
    }

    /** Closes the submit gate and shows the loading prompt. */
    public void showLoading() {
        busy = true;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissLoading();
        loadPrompt = LoadPrompt.newInstance(activity);
        loadPrompt.show(activity.getFragmentManager(), "nox_load_prompt");
    }

    /** Ends the loading state and shows the error briefly. */
    public void showError(String error) {
        reset();
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        WeakErrorPrompt prompt = WeakErrorPrompt.newInstance(activity);
        prompt.setErrorText(error);
        prompt.show(activity.getFragmentManager(), "nox_error_prompt");
    }

    /** A short message that needs no answer. */
    public void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The message of the next confirm dialog. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** Shows the message set before with confirm and cancel; the answer goes to the listener. */
    public void show(final DialogListener listener) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    private void dismissLoading() {
        if (loadPrompt != null) {
            if (loadPrompt.isAdded()) {
                loadPrompt.dismissAllowingStateLoss();
            }
            loadPrompt = null;
        }
    }

    private Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }
}
