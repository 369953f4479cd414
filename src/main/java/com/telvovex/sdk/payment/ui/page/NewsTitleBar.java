package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.payment.ui.view.NewsListFragment;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * Opener of the news centre (the app's messages to the user).
 */
public class NewsTitleBar extends ToolbarPage {
    private NewsListFragment fragment;
    private KSUserEntity user;

    public static NewsTitleBar create(NoxActivity activity) {
        NewsTitleBar titleBar = new NewsTitleBar();
        titleBar.bindToolbar(activity);
        titleBar.fragment = NewsListFragment.newInstance(titleBar);
        return titleBar;
    }

    public void show(KSUserEntity user) {
        this.user = user;
        showPage(fragment);
    }

    public void close() {
        leavePage();
    }

    /** A message with a link opens it in the web page (signed in as the user); else its text is shown. */
    public void showNewsDetail(KSAppMsgEntity msg) {
        if (msg.getMsgUrl() != null && msg.getMsgUrl().length() > 0) {
            ShareLauncher.create(activity).showNewView(user, msg.getMsgUrl(), msg.getMsgTitle());
        } else {
            ViewController controller = ViewController.create(activity);
            controller.setMessage(msg.getMsgContent() != null ? msg.getMsgContent() : msg.getMsgTitle());
            controller.show((com.telvovex.sdk.common.ui.listener.DialogListener) null);
        }
    }
}
