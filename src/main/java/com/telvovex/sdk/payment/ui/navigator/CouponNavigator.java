package com.telvovex.sdk.payment.ui.navigator;

import android.app.Activity;
import android.view.View;

import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.payment.ui.view.SelectCouponListFragment;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * Leaves the coupon picker once a coupon is chosen: hides the help icon it showed and returns to
 * the pay screen.
 */
public class CouponNavigator {
    private SelectCouponListFragment fragment;

    public CouponNavigator(SelectCouponListFragment fragment) {
        this.fragment = fragment;
    }

    public void finish() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        View help = activity.findViewById(ResourceUtils.getId(activity, "icon_right"));
        if (help != null) {
            help.setVisibility(View.GONE);
        }
        FragmentNavigator.back(activity);
    }
}
