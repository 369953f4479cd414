/*
 * Loads voucher pages from the wealth service into the fragment's page data and keeps the unread
 * dots in step. load asks for page 1 in mode 2 and, at the same time, syncs the message list,
 * after which the dots are read back from the context cache. loadMore asks for the next page in
 * mode 1. refresh sends the message entity to clearMsgCount. Only first pages are written to the
 * voucher cache.
 */
package com.telvovex.sdk.payment.ui.presenter;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.AppMsgUcCallback;
import com.telvovex.sdk.payment.callback.ConsumeDetailCallback;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.view.VoucherListFragment;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgUcEntity;

/**
 * Pages of the user's vouchers, and the coupon tab's unread dot.
 */
public class VoucherLoader {
    private VoucherListFragment fragment;

    public VoucherLoader(VoucherListFragment fragment) {
        this.fragment = fragment;
    }

    /** First page of vouchers, and a fresh copy of the unread dots. */
    public void load() {
        loadPage(1, 2);
        PageSize.wealth().syncMsgList(new AppMsgUcCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgUcEntity> response) {
                if (response.getCode() == 0 && fragment.isAdded()) {
                    // The dots come from the cache under CACHE_KEY_DOT, with the current dots
                    // passed to getList as its third argument; the sync answer's own content is
                    // not read.
                    fragment.getPageData().setDots(ContextCache.getInstance().getList("CACHE_KEY_DOT", KSAppMsgUcEntity.class, fragment.getPageData().getDots()));
                    fragment.onDotRefreshed();
                }
            }
        });
    }

    public void loadMore() {
        // With the page data on page 2, this asks for page 3.
        loadPage(fragment.getPageData().getPage() + 1, 1);
    }

    /** The coupon dot was seen: its count (already set to 0) is saved. */
    public void refresh() {
        PageSize.wealth().clearMsgCount(fragment.getPageData().getMsgEntity());
    }

    private void loadPage(int page, final int mode) {
        int size = PageSize.of(fragment.getToolbar().getActivity());
        PageSize.wealth().fetchVouchers(page, size, new ConsumeDetailCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveVoucherUserEntity> response) {
                if (!fragment.isAdded()) {
                    return;
                }
                // loadingMore is reset before the code check, so failures reset it too; a detached
                // fragment returns before reaching it.
                fragment.loadingMore = false;
                if (response.getCode() != 0) {
                    return;
                }
                if (mode == 2) {
                    ContextCache.getInstance().putList("CACHE_KEY_VOUCHER", response.getList(), KSAppActiveVoucherUserEntity.class);
                }
                fragment.getPageData().setNewItems(response.getList(), mode);
                fragment.onPageLoaded();
            }
        });
    }
}
