package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.NoxCoinLogFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the Nox coin log (recharges and spendings of the user's balance).
 */
public class CoinLogPage extends ToolbarPage {
    private NoxCoinLogFragment fragment;

    public static CoinLogPage create(NoxActivity activity) {
        CoinLogPage page = new CoinLogPage();
        page.bindToolbar(activity);
        page.fragment = NoxCoinLogFragment.newInstance(page);
        return page;
    }

    public void show() {
        showPage(fragment);
    }

    public void close() {
        leavePage();
    }
}
