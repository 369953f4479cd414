package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.CouponHistoryListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opener of the coupon history (used or expired coupons, shown greyed).
 */
public class CouponHistoryPresenter extends ToolbarPage {
    private CouponHistoryListFragment fragment;

    public static CouponHistoryPresenter create(NoxActivity activity) {
        CouponHistoryPresenter presenter = new CouponHistoryPresenter();
        presenter.bindToolbar(activity);
        presenter.fragment = CouponHistoryListFragment.newInstance(presenter);
        return presenter;
    }

    /** Shows the history starting with its first page; later pages are loaded on scroll. */
    public void show(List<KSAppActiveDiscountUserEntity> firstPage) {
        fragment.getState().setNewItems(new ArrayList<KSAppActiveDiscountUserEntity>(firstPage), 2);
        showPage(fragment);
    }

    public void goBack() {
        leavePage();
    }
}
