/*
 * Loads the next page of coupon history and hands it to the fragment's state as an appended page
 * (type 1), then has the fragment append it. The request runs through the wealth scope, and the
 * answer is dropped if the fragment is no longer added.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.view.CouponHistoryListFragment;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

/**
 * Further pages of the coupon history (the first one comes with the opener).
 */
public class CouponHistoryController {
    private CouponHistoryListFragment fragment;

    public CouponHistoryController(CouponHistoryListFragment fragment) {
        this.fragment = fragment;
    }

    public void loadMore() {
        int size = PageSize.of(fragment.getPresenter().getContext());
        // The page asked for is one past the state's current page, e.g. page 3 when the state is
        // at page 2.
        PageSize.wealth().fetchDiscountHistory(fragment.getState().getPage() + 1, size, new ConsumeCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveDiscountUserEntity> response) {
                if (!fragment.isAdded()) {
                    return;
                }
                // Cleared before the code check, so a failed answer still lets the list ask again.
                fragment.isLoading = false;
                if (response.getCode() != 0) {
                    return;
                }
                fragment.getState().setNewItems(response.getList(), 1);
                fragment.appendCoupons();
            }
        });
    }
}
