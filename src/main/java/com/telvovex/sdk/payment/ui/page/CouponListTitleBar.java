package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.view.CouponListFragment;
import com.telvovex.sdk.payment.ui.view.ToolbarTabs;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * Opener of the coupon tab of the voucher/coupon screen. The toolbar tabs stay attached when the
 * user switches tabs; leaving by back detaches them.
 */
public class CouponListTitleBar extends ToolbarPage {
    private CouponListFragment fragment;

    public static CouponListTitleBar create(NoxActivity activity) {
        CouponListTitleBar titleBar = new CouponListTitleBar();
        titleBar.bindToolbar(activity);
        titleBar.fragment = CouponListFragment.newInstance(titleBar);
        return titleBar;
    }

    public void show() {
        showPage(fragment);
    }

    /** Back from the coupon tab: the tabs go with it. */
    public void detachTabs(ToolbarTabs tabs) {
        tabs.detach();
        leavePage();
    }

    /** Switches back to the voucher tab below, keeping the tabs in the toolbar. */
    public void showLeftTab() {
        ToolbarTabs tabs = ToolbarTabs.getInstance(activity);
        tabs.skipShow = true;
        tabs.detach();
        FragmentNavigator.back(activity);
    }

    /** The help is the coupon-get page, which explains coupons and links to their history. */
    public void showHelp() {
        ToolbarTabs.getInstance(activity).detach();
        CouponNoneTitleBar.create(activity).show();
    }
}
