package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.ExclusiveListFragment;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSAppUserExclusiveEntity;

import java.util.List;

/**
 * Opener of the exclusive coin list (one entry per game with exclusive coins).
 */
public class ExclusiveListTitleBar extends ToolbarPage {
    private ExclusiveListFragment fragment;

    public static ExclusiveListTitleBar create(NoxActivity activity) {
        ExclusiveListTitleBar titleBar = new ExclusiveListTitleBar();
        titleBar.bindToolbar(activity);
        titleBar.fragment = ExclusiveListFragment.newInstance(titleBar);
        return titleBar;
    }

    /** Shows the list; a list the user centre already loaded is shown as is, else it is fetched. */
    public void show(List<KSAppUserExclusiveEntity> data) {
        if (data != null) {
            fragment.getModel().setItems(data);
            fragment.getModel().setLoaded(true);
        }
        showPage(fragment);
    }

    public void onBack() {
        leavePage();
    }

    public void showHelp() {
        ShareLauncher.create(activity).showExclusiveRules();
    }

    public void showDetail(KSAppUserExclusiveEntity exclusive) {
        ExclusiveEntityLauncher.create(activity).show(exclusive);
    }
}
