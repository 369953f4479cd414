/*
 * Builds a loading prompt that cannot be cancelled and whose dismiss delay comes from an integer
 * resource. Its one text view shows a message that may be set before or after the view exists.
 */
package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.utils.ResourceUtils;

public class LoadPrompt extends CommonPrompt {

    private TextView tvLoading;
    /**
     * Holds text that was set before onCreateView so initView can apply it; it stays empty until
     * set.
     */
    private String loadingText = "";

    public LoadPrompt() {
        super();
    }

    private void initView(View rootView) {
        tvLoading = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "tv_loading"));
        tvLoading.setText(loadingText);
    }

    public static LoadPrompt newInstance(Activity activity) {
        LoadPrompt prompt = new LoadPrompt();

        prompt.setActivity(activity);
        // Marked non-cancelable; the error and success prompts keep the default.
        prompt.setCancelable(false);
        int time = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "nox_prompt_delay_time_loading"));
        prompt.setDismissDelayTime(time);
        return prompt;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(parentContext, "nox_prompt_load"), container, false);
        initView(rootView);
        return rootView;
    }

    public void setLoadingText(String text) {
        this.loadingText = text;
        // The view is null until onCreateView runs, so an early call only stores the text.
        if (tvLoading != null) {
            tvLoading.setText(text);
        }
    }

}
