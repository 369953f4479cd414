package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.RechargeCallback;
import com.telvovex.sdk.payment.error.PayErrorMessages;
import com.telvovex.sdk.payment.ui.view.QrPaymentFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSRechargeEntity;

/**
 * Opener of the QR pay page for a QR recharge order. The page polls the order; its result goes to
 * the callback once: 0 when paid, 1603 when the poll gave up, 1612 when the page was left.
 */
public class QrPaymentDelegate extends ToolbarPage {
    private QrPaymentFragment fragment;
    private RechargeCallback callback;
    private boolean answered;

    public static QrPaymentDelegate create(NoxActivity activity) {
        QrPaymentDelegate delegate = new QrPaymentDelegate();
        delegate.bindToolbar(activity);
        delegate.fragment = QrPaymentFragment.newInstance(delegate);
        return delegate;
    }

    public void show(KSRechargeEntity recharge, RechargeCallback callback) {
        this.callback = callback;
        fragment.getModel().setRecharge(recharge);
        showPage(fragment);
    }

    /** Left by back or by the timeout dialog: unpaid. */
    public void close() {
        ApiResponse<KSRechargeEntity> response = new ApiResponse<>(1612);
        response.setMessage(PayErrorMessages.getMessage(1612));
        finish(response);
        leavePage();
    }

    /** The poll's answer; a paid order also leaves the page. */
    public void onPayResult(ApiResponse<KSRechargeEntity> response) {
        if (response.getCode() == 0) {
            finish(response);
            leavePage();
        } else {
            finish(response);
        }
    }

    private void finish(ApiResponse<KSRechargeEntity> response) {
        if (!answered) {
            answered = true;
            if (callback != null) {
                callback.finish(response);
            }
        }
    }
}
