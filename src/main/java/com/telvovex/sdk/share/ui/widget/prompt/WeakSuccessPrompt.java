/*
 * Builds a success prompt that shows one message and takes its dismiss delay from the
 * success-delay integer resource. Text may be set before or after the view is inflated.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.utils.ResourceUtils;

public class WeakSuccessPrompt extends CommonPrompt {
    private TextView tvSuccess;
    /**
     * Keeps text that was set early so initView can put it on screen; it stays empty until set.
     */
    private String successText = "";

    public WeakSuccessPrompt() {
        super();
    }

    private void initView(View rootView) {
        tvSuccess = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "tv_success"));
        tvSuccess.setText(successText);
    }

    public static WeakSuccessPrompt newInstance(Activity activity) {
        WeakSuccessPrompt prompt = new WeakSuccessPrompt();
        prompt.setActivity(activity);
        int time = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "nox_prompt_delay_time_success"));
        prompt.setDismissDelayTime(time);
        return prompt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(parentContext, "nox_prompt_weak_success"), container, false);
        initView(rootView);
        return rootView;
    }

    public void setSuccessText(String text) {
        this.successText = text;
        // The view is still null before inflation, so the text is only stored until initView runs.
        if (tvSuccess != null) {
            tvSuccess.setText(text);
        }
    }
}
