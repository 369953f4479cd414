/*
 * Fetches pages of one exclusive coin's deal log from the server, hands each to the fragment's log
 * model and has the fragment append it. Both entry points go through load; load type 2 marks a
 * first page, which replaces the list and is also cached, while type 1 appends.
 */
package com.telvovex.sdk.payment.ui.loader;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.ExclusiveDealCallback;
import com.telvovex.sdk.payment.ui.view.ExclusiveLogFragment;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;

/**
 * Pages of one exclusive coin's deal log, fetched from the server.
 */
public class LogLoader {
    private ExclusiveLogFragment fragment;

    public LogLoader(ExclusiveLogFragment fragment) {
        this.fragment = fragment;
    }

    public void loadFirstPage() {
        load(1, 2);
    }

    public void loadNextPage() {
        load(fragment.getLogModel().getPage() + 1, 1);
    }

    private void load(int page, final int loadType) {
        int size = PageSize.of(fragment.getToolbar().getContext());
        // The app filter is read from the log model, so the model must hold it before any load.
        PageSize.wealth().queryExclusiveDeals(page, size, fragment.getLogModel().getApp(), new ExclusiveDealCallback() {
            @Override
            public void finish(ApiResponse<KSAppUserExclusiveLogEntity> response) {
                if (!fragment.isAdded()) {
                    return;
                }
                // Cleared before the code check, so an error answer still lets a later scroll ask
                // again.
                fragment.isLoadingMore = false;
                if (response.getCode() != 0) {
                    return;
                }
                // Only the first page is cached, so the cache holds the newest entries.
                if (loadType == 2) {
                    ContextCache.getInstance().putList("CACHE_KEY_EXCLUSIVE_LOG", response.getList(), KSAppUserExclusiveLogEntity.class);
                }
                fragment.getLogModel().setPageList(response.getList(), loadType);
                fragment.appendPage();
            }
        });
    }
}
