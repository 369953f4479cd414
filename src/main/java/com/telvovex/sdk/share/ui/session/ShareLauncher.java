/*
 * Drives the toolbar and one reusable web-view fragment inside a NoxActivity, for rule pages, user
 * pages and other URLs. create wires the activity's toolbar icons and progress bar and makes a
 * single CommonWebViewFragment. Each show method writes the URL (and user) into that fragment's
 * model, sets the toolbar title and swaps the fragment into "fragment_root". The fullScreen flag
 * is read by the fragment when it closes, to choose between finishing the activity and calling
 * hide. getInstance builds a launcher with no fragment, so its show methods need setFragment
 * first.
 */
package com.telvovex.sdk.share.ui.session;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.listener.ActionListener;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.share.ui.view.CommonWebViewFragment;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

public class ShareLauncher {
    public static final String TAG = ShareLauncher.class.getName();
    private ProgressBar progressBar;
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView titleView;
    private NoxActivity activity;
    private CommonWebViewFragment fragment;
    private boolean fullScreen;

    /**
     * Order matters: the activity must be set before initViews and showProgress read its toolbar
     * and progress bar, and the fragment is created last so it gets a fully wired launcher.
     */
    public static ShareLauncher create(NoxActivity activity) {
        ShareLauncher launcher = new ShareLauncher();
        launcher.setActivity(activity);
        launcher.initViews();
        launcher.showProgress();
        CommonWebViewFragment fragment = CommonWebViewFragment.create(launcher);
        launcher.setFragment(fragment);
        return launcher;
    }

    /**
     * A launcher for the screens shown over the current page (modify password): no web page and
     * no progress bar.
     */
    public static ShareLauncher getInstance(NoxActivity activity) {
        ShareLauncher launcher = new ShareLauncher();
        launcher.setActivity(activity);
        launcher.initViews();
        launcher.progressBar = activity.getProgressBar();
        return launcher;
    }

    /**
     * 修改密码：弹出修改密码框，修改的是该用户的密码。
     */
    public void modifyPassword(KSUserEntity user) {
        // Only the uid and user type are copied into a fresh entity, so a null user yields a
        // dialog bound to an empty KSUserEntity.
        ModifyPassDialog dialog = ModifyPassDialog.newInstance(this);
        KSUserEntity entity = new KSUserEntity();
        if (user != null) {
            entity.setUid(user.getUid());
            entity.setUserType(user.getUserType());
        }
        dialog.getPasswordModel().setUser(entity);
        dialog.show(activity.getFragmentManager(), ModifyPassDialog.class.getName());
    }

    /**
     * Looks up the icons and title by resource name inside the activity's toolbar; setActivity
     * must have run first.
     */
    private void initViews() {
        RelativeLayout topBar = activity.getToolbar();
        backIcon = (ImageView) topBar.findViewById(ResourceUtils.getId(activity, "icon_back"));
        closeIcon = (ImageView) topBar.findViewById(ResourceUtils.getId(activity, "icon_close"));
        titleView = (TextView) topBar.findViewById(ResourceUtils.getId(activity, "title"));
    }

    private void showProgress() {
        progressBar = activity.getProgressBar();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The fragment reads its model's URL when it creates its view, so the URL is set before the
     * fragment is swapped in; showTicketRules does the same with another page and the same title.
     */
    public void showExclusiveRules() {
        fragment.getShareModel().setUrl("https://events.sdkportal.example/sdk/rules/exclusive");
        titleView.setText(activity.getResources().getString(ResourceUtils.getStringId(activity, "nox_use_rule")));
        FragmentNavigator.replaceFragment(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    public void setFragment(CommonWebViewFragment fragment) {
        this.fragment = fragment;
    }

    public void showNewView(KSUserEntity userEntity, String url, final String title) {
        fragment.getShareModel().setUrl(url);
        fragment.getShareModel().setUser(userEntity);
        titleView.setText(title);
        FragmentNavigator.replaceFragment(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
        Logger.debug(TAG, "onShowNewView");
    }

    public void showUrl(String url, String title) {
        fragment.getShareModel().setUrl(url);
        titleView.setText(title);
        FragmentNavigator.replaceFragment(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    /**
     * The listener is set on the shared fragment before it is shown, so its close and cancel hooks
     * apply to this page and stay in place for later show calls until replaced.
     */
    public void showWithListener(String url, String title, KSUserEntity ksUserEntity, ActionListener listener) {
        fragment.setListener(listener);
        fragment.getShareModel().setUrl(url);
        fragment.getShareModel().setUser(ksUserEntity);
        titleView.setText(title);
        FragmentNavigator.replaceFragment(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void showTicketRules() {
        fragment.getShareModel().setUrl("https://events.sdkportal.example/sdk/rules/ticket");
        titleView.setText(activity.getResources().getString(ResourceUtils.getStringId(activity, "nox_use_rule")));
        FragmentNavigator.replaceFragment(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);

    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    /**
     * fullScreen is set before showing, so closing this page finishes the whole activity instead
     * of popping back.
     */
    public void showFullScreen(KSUserEntity ksUserEntity, String url, String title) {
        getActivity().getToolbar().setVisibility(View.VISIBLE);
        setFullScreen(true);
        showNewView(ksUserEntity, url, title);
    }

    /**
     * The close icon is hidden too, so the next page starts with only the back icon until the
     * fragment's back handling shows it again.
     */
    public void hide() {
        progressBar.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        FragmentNavigator.back(activity);
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
