/*
 * Builds the log fragment bound to this launcher and puts the chosen exclusive entry into the
 * fragment's log model before showing it through the toolbar page. close leaves the page, and
 * showHelp opens the exclusive rules.
 */
package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.ExclusiveLogFragment;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSAppUserExclusiveEntity;

/**
 * Opener of one exclusive coin's deal log.
 */
public class ExclusiveEntityLauncher extends ToolbarPage {
    private ExclusiveLogFragment fragment;

    public static ExclusiveEntityLauncher create(NoxActivity activity) {
        ExclusiveEntityLauncher launcher = new ExclusiveEntityLauncher();
        launcher.bindToolbar(activity);
        launcher.fragment = ExclusiveLogFragment.newInstance(launcher);
        return launcher;
    }

    public void show(KSAppUserExclusiveEntity exclusive) {
        // The entry is set before showPage, so it is already in the model when the page is shown.
        fragment.getLogModel().setApp(exclusive);
        showPage(fragment);
    }

    public void close() {
        leavePage();
    }

    public void showHelp() {
        ShareLauncher.create(activity).showExclusiveRules();
    }
}
