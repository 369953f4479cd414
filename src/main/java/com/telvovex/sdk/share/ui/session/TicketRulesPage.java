package com.telvovex.sdk.share.ui.session;

import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * 帮助：打开礼券使用规则网页。
 */
public class TicketRulesPage {
    private final ShareLauncher launcher;

    private TicketRulesPage(NoxActivity activity) {
        launcher = ShareLauncher.create(activity);
    }

    public static TicketRulesPage getInstance(NoxActivity activity) {
        return new TicketRulesPage(activity);
    }

    public void show() {
        launcher.showTicketRules();
    }
}
