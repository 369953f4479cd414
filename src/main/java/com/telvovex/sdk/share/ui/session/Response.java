/*
 * Each getInstance call builds a new Response with its own ShareLauncher for the given Activity.
 * refresh only forwards to that launcher's showTicketRules.
 */
package com.telvovex.sdk.share.ui.session;

import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * 帮助：打开礼券使用规则网页。
 */
public class Response {
    private final ShareLauncher launcher;

    private Response(NoxActivity activity) {
        launcher = ShareLauncher.create(activity);
    }

    public static Response getInstance(NoxActivity activity) {
        return new Response(activity);
    }

    public void refresh() {
        launcher.showTicketRules();
    }
}
