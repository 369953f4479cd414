package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.CouponNoneFragment;
import com.telvovex.sdk.share.ui.session.ShareLauncher;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the coupon-get page (a web page with a link to the coupon history).
 */
public class CouponNoneTitleBar extends ToolbarPage {
    private CouponNoneFragment fragment;

    public static CouponNoneTitleBar create(NoxActivity activity) {
        CouponNoneTitleBar titleBar = new CouponNoneTitleBar();
        titleBar.bindToolbar(activity);
        titleBar.fragment = CouponNoneFragment.newInstance(titleBar);
        return titleBar;
    }

    public void show() {
        showPage(fragment);
    }

    public void onBack() {
        leavePage();
    }

    public void showHelp() {
        ShareLauncher.create(activity).showExclusiveRules();
    }

    /** Opens the coupon history with the first page the coupon-get page already fetched. */
    public void showHistory() {
        CouponHistoryPresenter.create(activity).show(fragment.getModel().getHistory());
    }
}
