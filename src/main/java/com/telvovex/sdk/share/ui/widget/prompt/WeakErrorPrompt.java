/*
 * Builds an error prompt that shows one message and takes its dismiss delay from the error-delay
 * integer resource. Unlike the loading prompt, it keeps the default cancelability.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.utils.ResourceUtils;

public class WeakErrorPrompt extends CommonPrompt {
    private TextView tvError;

    /**
     * Holds text that was set before the view was inflated; initView copies it into tvError.
     */
    private String errorText = "";

    public WeakErrorPrompt() {
        super();
    }

    private void initView(View rootView) {
        tvError = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "tv_error"));
        tvError.setText(errorText);
    }

    public static WeakErrorPrompt newInstance(Activity activity) {
        WeakErrorPrompt prompt = new WeakErrorPrompt();
        prompt.setActivity(activity);
        
        int time = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "nox_prompt_delay_time_error"));
        prompt.setDismissDelayTime(time);
        return prompt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(parentContext, "nox_prompt_weak_error"), container, false);
        initView(rootView);
        return rootView;
    }

    public void setErrorText(String text) {
        this.errorText = text;
        // Before onCreateView only the stored field changes, and initView applies it later.
        if (tvError != null) {
            tvError.setText(text);
        }
    }
}
