/*
 * Shows a dialog with the number of exclusive coins an order earned. create builds the dialog
 * once, bound to this page, and each show call reuses it: show sets the coin count and the
 * listener, then shows the dialog over the host activity.
 */
package com.telvovex.sdk.payment.ui.page;

import android.app.Activity;

import com.telvovex.sdk.common.ui.listener.DialogListener;
import com.telvovex.sdk.payment.ui.view.RedPacketDialog;

/**
 * Opener of the red packet dialog that hands out the exclusive coins an order earned.
 */
public class RedPacketPage {
    private Activity host;
    private RedPacketDialog dialog;

    public static RedPacketPage create(Activity activity) {
        RedPacketPage page = new RedPacketPage();
        page.host = activity;
        page.dialog = RedPacketDialog.newInstance(page);
        return page;
    }

    public void show(long exclusiveNum, DialogListener listener) {
        dialog.getModel().setExclusiveNum(exclusiveNum);
        dialog.setCallback(listener);
        // The model and the listener are set even when the host is finishing; only the show itself
        // is skipped then.
        if (!host.isFinishing()) {
            dialog.show(host.getFragmentManager(), "nox_red_packet");
        }
    }

    public Activity getHost() {
        return host;
    }
}
