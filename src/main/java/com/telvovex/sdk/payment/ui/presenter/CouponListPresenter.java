/*
 * Loads pages of the user's coupons from the wealth service into the fragment's model. The first
 * page is loaded with type 2 and each later page with type 1, at the model's page number plus one,
 * so a model on page 3 asks for page 4. The page size comes from PageSize.of for the title bar's
 * context. Only first pages are written to the coupon cache.
 */
package com.telvovex.sdk.payment.ui.presenter;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.view.CouponListFragment;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

/**
 * Pages of the user's coupons (discounts) on the coupon tab.
 */
public class CouponListPresenter {
    private CouponListFragment fragment;

    public CouponListPresenter(CouponListFragment fragment) {
        this.fragment = fragment;
    }

    public void loadFirstPage() {
        load(1, 2);
    }

    public void loadNextPage() {
        load(fragment.getModel().getPage() + 1, 1);
    }

    private void load(int page, final int loadType) {
        int size = PageSize.of(fragment.getTitleBar().getContext());
        PageSize.wealth().fetchDiscounts(page, size, new ConsumeCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveDiscountUserEntity> response) {
                // Once the fragment is no longer added, the answer is dropped, and loadingMore is
                // not reset either.
                if (!fragment.isAdded()) {
                    return;
                }
                // loadingMore is cleared before the code check, so a failed answer resets it as
                // well.
                fragment.loadingMore = false;
                if (response.getCode() != 0) {
                    return;
                }
                if (loadType == 2) {
                    ContextCache.getInstance().putList("CACHE_KEY_COUPON", response.getList(), KSAppActiveDiscountUserEntity.class);
                }
                fragment.getModel().setPageItems(response.getList(), loadType);
                fragment.appendPage();
            }
        });
    }
}
