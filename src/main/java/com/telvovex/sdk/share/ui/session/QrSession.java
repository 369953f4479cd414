/*
 * Drives the QR download screen inside a NoxActivity. create looks up the toolbar's title and back
 * views and builds the fragment. show turns on the progress bar and asks the fragment's QrHelper
 * to load; only code 0 puts the fragment into fragment_root. Any other code shows the load-failure
 * text and calls close, which steps the navigator back. The getters let the fragment reach the
 * Activity and the toolbar views.
 */
package com.telvovex.sdk.share.ui.session;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.share.ui.presenter.QrHelper;
import com.telvovex.sdk.share.ui.view.QrDownloadFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * 二维码下载页面：先向服务器取二维码，生成后在 SDK 页面中显示；返回关闭。
 */
public class QrSession {
    private NoxActivity activity;
    private TextView titleView;
    private ImageView backView;
    private QrDownloadFragment fragment;

    public static QrSession create(NoxActivity activity) {
        QrSession session = new QrSession();
        session.activity = activity;
        // Both views are looked up by resource name in the toolbar, so the toolbar layout must
        // contain the ids title and icon_back. If an id is missing, findViewById gives null.
        session.titleView = (TextView) activity.getToolbar().findViewById(ResourceUtils.getId(activity, "title"));
        session.backView = (ImageView) activity.getToolbar().findViewById(ResourceUtils.getId(activity, "icon_back"));
        session.fragment = QrDownloadFragment.newInstance(session);
        return session;
    }

    /** 打开 SDK 页面显示二维码下载 */
    public static void start(Context context) {
        // The Page runs once the NoxActivity exists, so the session is built with that Activity
        // rather than with the caller's Context.
        NoxActivity.start(context, new NoxActivity.Page() {
            @Override
            public void show(NoxActivity a) {
                QrSession.create(a).show();
            }
        });
    }

    /**
     * Loads the code; the page is shown once its image exists. Without one, the error is told and
     * the page closes.
     */
    public void show() {
        activity.getProgressBar().setVisibility(View.VISIBLE);
        fragment.getQrHelper().load(new QrHelper.Listener() {
            @Override
            public void onLoaded(int code) {
                // The progress bar is hidden on every outcome, before the branch.
                activity.getProgressBar().setVisibility(View.GONE);
                if (code == 0) {
                    FragmentNavigator.show(activity, ResourceUtils.getId(activity, "fragment_root"), fragment);
                } else {
                    ViewController.create(activity).show(activity.getResources().getString(ResourceUtils.getStringId(activity, "nox_qr_load_fail")));
                    close();
                }
            }
        });
    }

    public void close() {
        FragmentNavigator.back(activity);
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getBackView() {
        return backView;
    }

    public QrDownloadFragment getFragment() {
        return fragment;
    }
}
