package com.telvovex.sdk.share.ui.widget.prompt;

import android.app.Activity;

/**
 * 带操作的提示框（如自动登录）：在 CommonPrompt 之上保留宿主 Activity 为 parentActivity。
 */
public class BasePrompt extends CommonPrompt {
    /** 宿主 Activity */
    protected Activity parentActivity;

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        this.parentActivity = activity;
    }
}
