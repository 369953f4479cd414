package com.telvovex.sdk.payment.ui.loader;

import com.telvovex.sdk.payment.ui.view.PaySuccessFragment;

/**
 * Holds the pay-success page; the page shows the settled order it was handed and needs no loading
 * of its own. The rebate line is filled in through the page's delegate (loadRebate).
 */
public class PaySuccessLoader {
    private PaySuccessFragment fragment;

    public PaySuccessLoader(PaySuccessFragment fragment) {
        this.fragment = fragment;
    }

    public PaySuccessFragment getFragment() {
        return fragment;
    }
}
