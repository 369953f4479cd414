package com.telvovex.sdk.payment.ui.loader;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.result.PendingCallback;
import com.telvovex.sdk.payment.callback.RechargeCallback;
import com.telvovex.sdk.payment.ui.view.QrPaymentFragment;
import com.nox.client.entity.KSRechargeEntity;

/**
 * Polls the QR recharge order while the QR page is shown. A paid order is handed to the page's
 * delegate; an answer "not paid" starts the next round until the page stops polling (it closes on
 * its own countdown).
 */
public class QrPaymentLoader {
    private QrPaymentFragment fragment;
    private boolean polling;

    public QrPaymentLoader(QrPaymentFragment fragment) {
        this.fragment = fragment;
    }

    public void startPolling() {
        final KSRechargeEntity recharge = fragment.getModel().getRecharge();
        if (polling || recharge == null) {
            return;
        }
        polling = true;
        PageSize.payment().getAgent().bindPaymentService(new PendingCallback<KSRechargeEntity>(recharge, new RechargeCallback() {
            @Override
            public void finish(ApiResponse<KSRechargeEntity> response) {
                if (!polling) {
                    return;
                }
                PageSize.payment().getAgent().unbindPaymentService();
                polling = false;
                if (response.getCode() == 0) {
                    fragment.getViewDelegate().onPayResult(response);
                } else {
                    startPolling();
                }
            }
        }));
    }

    public void stopPolling() {
        if (polling) {
            polling = false;
            PageSize.payment().getAgent().unbindPaymentService();
        }
    }
}
