package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.common.ui.listener.DialogListener;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Shows the rebate of a paid order as a red packet; opening and confirming it answers onConfirm,
 * closing it any other way answers onCancel.
 */
public class PayResultPage {
    private NoxActivity activity;

    public static PayResultPage create(NoxActivity activity) {
        PayResultPage page = new PayResultPage();
        page.activity = activity;
        return page;
    }

    public void queryResult(long rebateValue, final DialogListener listener) {
        RedPacketPage.create(activity).show(rebateValue, new DialogListener() {
            private boolean confirmed;

            @Override
            public void onConfirm() {
                confirmed = true;
                listener.onConfirm();
            }

            @Override
            public void onClosed() {
                if (!confirmed) {
                    listener.onCancel();
                }
            }
        });
    }
}
