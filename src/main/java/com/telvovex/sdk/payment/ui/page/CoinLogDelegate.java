package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.NoxCoinLogFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the Nox coin log (recharges and spendings of the user's balance).
 */
public class CoinLogDelegate extends ToolbarPage {
    private NoxCoinLogFragment fragment;

    public static CoinLogDelegate create(NoxActivity activity) {
        CoinLogDelegate delegate = new CoinLogDelegate();
        delegate.bindToolbar(activity);
        delegate.fragment = NoxCoinLogFragment.newInstance(delegate);
        return delegate;
    }

    public void show() {
        showPage(fragment);
    }

    public void close() {
        leavePage();
    }
}
