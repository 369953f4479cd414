/*
 * Drives a send-code button through four states, each setting its label and whether it can be
 * tapped. START disables the button and runs a one-second countdown on a WeakHandler, rewriting
 * the label each tick from a formatted string resource. When the countdown ends, or when the
 * button has been re-enabled in the meantime, it moves itself to RESUME. Each setState call first
 * drops any pending tick and refills the counter, so a countdown begins from the full timeout,
 * which is read from an integer resource at construction.
 */
package com.telvovex.sdk.share.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Button;

import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;

public class CodeButton extends Button {
    private static final String TAG = CodeButton.class.getName();

    private WeakHandler<CodeButton> handler;

    public enum CodeButtonState {
        READY, START, RESUME, FORBIDDEN
    }

    private int totalSeconds;
    private int secondsRemain;
    private CodeButtonState state;

    private Runnable runnable;


    public CodeButton(Context context) {
        super(context);
        init(context);
    }

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CodeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        // Both counters start at the configured timeout, and stopTimer restores secondsRemain from
        // totalSeconds.
        secondsRemain = totalSeconds = res.getInteger(ResourceUtils.getIntegerId(context, "nox_code_button_timeout"));
        setEms(7);
        setState(CodeButtonState.READY);
    }


    private Runnable getRunnable() {
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Logger.log(TAG, "Runnable");

                    // With a 60-second timeout, START shows 60 and each tick shows one less. The
                    // tick that finds 1 left switches to RESUME, so the label counts down to 1. A
                    // button that is enabled again ends the countdown at the next tick.
                    if (!isEnabled() && secondsRemain > 1) {
                        secondsRemain--;
                        String text = String.format(getResources().getString(ResourceUtils.getStringId(getContext(), "nox_sended_seconds")), secondsRemain);
                        setText(text);
                        // Reposting the one cached Runnable keeps at most one tick pending, so
                        // stopTimer can remove it by reference.
                        getTimerHandler().postDelayed(getRunnable(), 1000);
                    } else {
                        setState(CodeButtonState.RESUME);
                    }
                }
            };
        }
        return runnable;
    }

    private WeakHandler<CodeButton> getTimerHandler() {
        if (handler == null) {
            handler = new WeakHandler<CodeButton>(this);
        }
        return handler;
    }

    public void setState(CodeButtonState state) {
        this.state = state;
        // Stopping first keeps a second START from stacking another chain of ticks, and it refills
        // the count before the START label is formatted.
        stopTimer();
        switch (state) {
            case READY:
                setText(getResources().getText(ResourceUtils.getStringId(getContext(), "nox_send_code")));
                setEnabled(true);
                break;
            case START:
                setText(String.format(getResources().getString(ResourceUtils.getStringId(getContext(), "nox_sended_seconds")), secondsRemain));
                setEnabled(false);
                getTimerHandler().postDelayed(getRunnable(), 1000);
                break;
            case RESUME:
                setEnabled(true);
                setText(getResources().getString(ResourceUtils.getStringId(getContext(), "nox_resend_code")));
                break;
            case FORBIDDEN:
                setEnabled(false);
                setText(getResources().getString(ResourceUtils.getStringId(getContext(), "nox_send_code")));
                break;
        }
    }

    public void stopTimer() {
        // Before the first START no handler exists and there is nothing to remove, but the counter
        // is still reset.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        secondsRemain = totalSeconds;
    }
}
