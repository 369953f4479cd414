package com.telvovex.sdk.payment.ui.loader;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.DealLogCallback;
import com.telvovex.sdk.payment.history.DealListQuery;
import com.telvovex.sdk.payment.ui.view.NoxCoinLogFragment;
import com.nox.client.entity.KSDealLogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the Nox coin log. The first page first brings the server's deal records into the local
 * deal history; every page is then read from that history, newest first.
 */
public class CoinLogLoader {
    private NoxCoinLogFragment fragment;

    public CoinLogLoader(NoxCoinLogFragment fragment) {
        this.fragment = fragment;
    }

    public void loadFirstPage() {
        PageSize.wealth().queryDealRecords(new DealLogCallback() {
            @Override
            public void finish(ApiResponse<KSDealLogEntity> response) {
                // Whatever the sync answered, the local history is what the page shows.
                List<KSDealLogEntity> page = readPage(1);
                ContextCache.getInstance().putList("CACHE_KEY_NOX_COIN_LOG", page, KSDealLogEntity.class);
                deliver(page, 2);
            }
        });
    }

    public void loadNextPage() {
        deliver(readPage(fragment.getModel().getPage() + 1), 1);
    }

    private List<KSDealLogEntity> readPage(int page) {
        DealListQuery query = new DealListQuery();
        query.setPage(page);
        query.setPageSize(PageSize.of(fragment.getViewDelegate().getContext()));
        query = PageSize.wealth().queryDealList(query);
        List<KSDealLogEntity> logs = query == null ? null : query.getDealLogs();
        return logs == null ? new ArrayList<KSDealLogEntity>() : logs;
    }

    private void deliver(List<KSDealLogEntity> page, int loadType) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.getModel().setPageEntries(page, loadType);
        fragment.appendPage();
        fragment.isLoadingMore = false;
    }
}
