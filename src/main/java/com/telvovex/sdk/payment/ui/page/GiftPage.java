/*
 * Opens the gift web view inside the host activity. create must run first: it binds the toolbar
 * views, shows the activity's progress bar and builds the fragment with a reference back to this
 * page. bindData then fills the fragment's model with user and app data and two page addresses and
 * shows the fragment in the fragment_root container. close removes the fragment's tabs, hides the
 * progress bar and pops back one step.
 */
package com.telvovex.sdk.payment.ui.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.view.GiftWebViewFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;

public class GiftPage {
    private NoxActivity activity;
    private RelativeLayout toolbar;
    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView titleView;
    private GiftWebViewFragment fragment;

    /**
     * 创建GiftPage
     *
     * @param activity 宿主Activity
     * @return GiftPage对象
     */
    public static GiftPage create(NoxActivity activity) {
        GiftPage page = new GiftPage();
        page.setActivity(activity);
        page.bindViews();
        // The progress bar is shown before the fragment exists; within this class only close hides
        // it again.
        page.showProgress();
        page.setFragment(GiftWebViewFragment.newInstance(page));
        return page;
    }

    private void bindViews() {
        toolbar = activity.getToolbar();
        // View ids are looked up by name at runtime, so a layout without these names yields null
        // views.
        backIcon = (ImageView) toolbar.findViewById(ResourceUtils.getId(activity, "icon_back"));
        titleView = (TextView) toolbar.findViewById(ResourceUtils.getId(activity, "title"));
    }

    private void showProgress() {
        progressBar = activity.getProgressBar();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭GiftWebView
     */
    public void close() {
        fragment.removeTabs();
        // Uses the progress bar taken from the activity in showProgress, so close needs create to
        // have run first.
        progressBar.setVisibility(View.GONE);
        FragmentNavigator.back(activity);
    }

    public void setFragment(GiftWebViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置GiftWebView的Data Model
     *
     * @param user       用户信息
     * @param commonData 应用信息
     */
    public void bindData(KSUserEntity user, KSCommonEntity commonData) {
        fragment.getGiftModel().setUser(user);
        fragment.getGiftModel().setCommon(commonData);
        // The new-gift address is built by appending the host app's package name, so each app gets
        // its own gift list; the my-gift address is fixed.
        String fullGiftURL = "https://events.example/giftpackage#!/new/";
        String gcPackName = AppUtils.getPackageInfo(activity, 0).packageName; // 应用包名
        fullGiftURL += gcPackName;
        fragment.getGiftModel().setNewGiftUrl(fullGiftURL);
        fragment.getGiftModel().setMyGiftUrl("https://events.example/giftpackage#!/mine/");
        FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }
    public RelativeLayout getToolbar() {
        return toolbar;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
    public TextView getTitleView() {
        return titleView;
    }
}
