package com.telvovex.sdk.payment.ui.page;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * What every payment page opener shares: the host activity and its toolbar views (back icon,
 * title, right icon, progress bar), and showing or leaving a page in fragment_root.
 */
abstract class ToolbarPage {
    protected NoxActivity activity;
    protected RelativeLayout toolbar;
    protected ImageView backIcon;
    protected TextView titleView;
    protected ImageView rightIcon;
    protected ProgressBar progressBar;

    protected void bindToolbar(NoxActivity activity) {
        this.activity = activity;
        toolbar = activity.getToolbar();
        backIcon = (ImageView) toolbar.findViewById(ResourceUtils.getId(activity, "icon_back"));
        titleView = (TextView) toolbar.findViewById(ResourceUtils.getId(activity, "title"));
        rightIcon = (ImageView) toolbar.findViewById(ResourceUtils.getId(activity, "icon_right"));
        progressBar = (ProgressBar) toolbar.findViewById(ResourceUtils.getId(activity, "progress_bar"));
    }

    protected void showPage(Fragment fragment) {
        FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    /** Leaves the page: hides the right icon the page may have shown and pops it. */
    protected void leavePage() {
        if (rightIcon != null) {
            rightIcon.setVisibility(android.view.View.GONE);
        }
        FragmentNavigator.back(activity);
    }

    public Context getContext() {
        return activity;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public Activity getHost() {
        return activity;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ImageView getBackView() {
        return backIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
