/*
 * Shows a notice inside a NoxActivity and reports its end to a ShareCallback at most once. show
 * hands the notice to the fragment's presenter, hides the toolbar and places the fragment in
 * fragment_root; the fragment then calls back into onLoadError, onRedirect and close. Each ending
 * builds a code-0 response carrying the notice and passes it through answer. close then finishes
 * the Activity, while onRedirect opens the link full screen instead.
 */
package com.telvovex.sdk.share.ui.session;

import android.view.View;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.share.callback.ShareCallback;
import com.telvovex.sdk.share.ui.view.NoticeFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveLaunchEntity;

/**
 * 活动公告：在 SDK 页面中加载公告地址。关闭（或加载失败）时回调 0 并结束页面；公告里的链接在整页网页中打开。
 */
public class NoticeSession {
    private static final String TAG = NoticeSession.class.getName();

    private NoxActivity activity;
    private NoticeFragment fragment;
    private ShareCallback callback;
    private KSAppActiveLaunchEntity notice;
    /**
     * Set by the first answer, so any later answer is dropped.
     */
    private boolean finished;

    public static NoticeSession create(NoxActivity activity) {
        NoticeSession session = new NoticeSession();
        session.activity = activity;
        session.fragment = NoticeFragment.newInstance(session);
        return session;
    }

    public void show(KSAppActiveLaunchEntity notice, ShareCallback callback) {
        this.notice = notice;
        this.callback = callback;
        fragment.getPresenter().setNotice(notice);
        activity.getToolbar().setVisibility(View.GONE);
        FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
    }

    /**
     * After onRedirect has answered, a later close still finishes the Activity but does not call
     * the callback again. A null callback still marks the session finished.
     */
    private void answer(ApiResponse<KSAppActiveLaunchEntity> response) {
        if (!finished) {
            finished = true;
            if (callback != null) {
                callback.finish(response);
            }
        }
    }

    public void onLoadError(String msg, String url) {
        Logger.debug(TAG, "notice load error " + msg + " " + url);
        close();
    }

    /**
     * 公告中的链接：在整页网页中打开，关闭网页即结束。
     */
    public void onRedirect(String msg, String url) {
        Logger.debug(TAG, "notice redirect " + url);
        ApiResponse<KSAppActiveLaunchEntity> response = new ApiResponse<KSAppActiveLaunchEntity>(0);
        response.setData(notice);
        answer(response);
        // Unlike close, this does not finish the notice Activity. The result is sent before the
        // full-screen page opens.
        ShareLauncher.create(activity).showFullScreen(null, url, "");
    }

    public void close() {
        ApiResponse<KSAppActiveLaunchEntity> response = new ApiResponse<KSAppActiveLaunchEntity>(0);
        response.setData(notice);
        answer(response);
        activity.finish();
    }

    public NoxActivity getActivity() {
        return activity;
    }
}
