/*
 * Asks the wealth service for the exclusive coin list in one call, without pages. A successful
 * answer, while the fragment is still added, is cached, set as the model's items, marks the model
 * as loaded and refreshes the list. Any other answer leaves the fragment untouched.
 */
package com.telvovex.sdk.payment.ui.presenter;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.ExclusiveBalanceCallback;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.view.ExclusiveListFragment;
import com.nox.client.entity.KSAppUserExclusiveEntity;

/**
 * Fetches the user's exclusive coins, one entry per game.
 */
public class ExclusiveListPresenter {
    private ExclusiveListFragment fragment;

    public ExclusiveListPresenter(ExclusiveListFragment fragment) {
        this.fragment = fragment;
    }

    public void loadList() {
        PageSize.wealth().queryExclusiveBalanceList(new ExclusiveBalanceCallback() {
            @Override
            public void finish(ApiResponse<KSAppUserExclusiveEntity> response) {
                if (response.getCode() != 0 || !fragment.isAdded()) {
                    return;
                }
                ContextCache.getInstance().putList("CACHE_KEY_EXCLUSIVE_LIST", response.getList(), KSAppUserExclusiveEntity.class);
                fragment.getModel().setItems(response.getList());
                // loaded is set only here, on success, so a failed answer leaves the flag as it
                // was.
                fragment.getModel().setLoaded(true);
                fragment.updateList();
            }
        });
    }
}
