/*
 * A DialogFragment with no title and a transparent window, whose auto-dismiss timer follows its
 * start and view lifecycle. onStart cancels any pending dismiss and, for a cancelable prompt with
 * a positive delay, schedules dismissTask on the main looper. onDestroyView cancels it.
 * onCreateView returns no view of its own.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 提示框基类：无标题、透明背景。可取消的提示（默认）在显示 dismissDelayTime 毫秒后自动关闭；
 * 不可取消的提示（加载中）一直显示到代码关闭它。
 */
public class CommonPrompt extends DialogFragment {
    /** 宿主 Activity */
    protected Activity activity;
    /** 查找资源用的 Context */
    protected Context parentContext;

    private int dismissDelayTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Skips prompts already removed before the delay ran out. The state-loss variant lets
            // the prompt close even after the Activity has saved its state.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    };

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.parentContext = activity;
    }

    public void setDismissDelayTime(int dismissDelayTime) {
        this.dismissDelayTime = dismissDelayTime;
    }

    public int getDismissDelayTime() {
        return dismissDelayTime;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An Activity given through setActivity before attaching takes precedence over the
        // attached one.
        if (this.activity == null) {
            setActivity(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing first means each start begins a fresh delay, so a prompt brought back to the
        // front waits the full dismissDelayTime again. A delay of zero, the default, never
        // auto-dismisses.
        handler.removeCallbacks(dismissTask);
        if (isCancelable() && dismissDelayTime > 0) {
            handler.postDelayed(dismissTask, dismissDelayTime);
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(dismissTask);
        super.onDestroyView();
    }
}
