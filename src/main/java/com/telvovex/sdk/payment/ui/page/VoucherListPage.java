/*
 * Hosts the voucher list fragment inside the host activity's toolbar. create binds the toolbar's
 * back icon, progress bar, title and right icon, all from the toolbar itself, and builds the
 * fragment with a reference back to this page. showFragment puts a fresh toolbar tabs instance on
 * the activity before showing the list, and the other actions detach those tabs: after a voucher
 * is picked, before the coupon title bar, and before a refresh.
 */
package com.telvovex.sdk.payment.ui.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.view.ToolbarTabs;
import com.telvovex.sdk.payment.ui.view.VoucherListFragment;
import com.telvovex.sdk.share.ui.session.Response;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;

public class VoucherListPage {
    private NoxActivity activity;
    private RelativeLayout toolbar;
    private ImageView backIcon;
    private ProgressBar progressBar;
    private ImageView rightIcon;
    private TextView titleView;
    private VoucherListFragment fragment;

    /**
     * 创建VoucherPage
     *
     * @param activity 宿主Activity
     * @return VoucherListPage
     */
    public static VoucherListPage create(NoxActivity activity) {
        VoucherListPage page = new VoucherListPage();
        page.setActivity(activity);
        page.bindViews();
        page.setFragment(VoucherListFragment.newInstance(page));
        return page;
    }

    private void bindViews() {
        toolbar = activity.getToolbar();
        backIcon = (ImageView) toolbar.findViewById(ResourceUtils.getId(activity, "icon_back"));
        progressBar = (ProgressBar) toolbar.findViewById(ResourceUtils.getId(activity, "progress_bar"));
        titleView = (TextView) toolbar.findViewById(ResourceUtils.getId(activity, "title"));
        rightIcon = (ImageView) toolbar.findViewById(ResourceUtils.getId(activity, "icon_right"));
    }

    public void showFragment() {
        // The tabs are replaced before the fragment is shown, so the list starts with a new tabs
        // instance for this activity.
        ToolbarTabs.replaceInstance(activity);
        FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    public void setFragment(VoucherListFragment fragment) {
        this.fragment = fragment;
    }

    public void onVoucherChosen(ToolbarTabs toolbarTabs) {
        // Detaches the tabs passed in, not the activity's shared instance, then hides the right
        // icon and goes back one step.
        toolbarTabs.detach();
        rightIcon.setVisibility(View.GONE);
        FragmentNavigator.back(activity);
    }

    public void applyVoucher() {
        // The skip flag is set on the activity's shared tabs before they are detached, and then
        // the coupon list title bar takes over the toolbar.
        ToolbarTabs.getInstance(activity).skipShow = true;
        ToolbarTabs.getInstance(activity).detach();
        CouponListTitleBar.create(activity).show();
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void onRefresh() {
        // Detaches the tabs and hides the right icon before asking the shared response object to
        // refresh.
        ToolbarTabs.getInstance(activity).detach();
        rightIcon.setVisibility(View.GONE);
        Response.getInstance(activity).refresh();
    }

}
