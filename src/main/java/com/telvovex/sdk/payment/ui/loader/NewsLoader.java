package com.telvovex.sdk.payment.ui.loader;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.AppMsgCallback;
import com.telvovex.sdk.payment.ui.view.NewsListFragment;
import com.nox.client.entity.KSAppMsgEntity;

/**
 * Pages of the news centre, and saving a message as read.
 */
public class NewsLoader {
    private NewsListFragment fragment;

    public NewsLoader(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    public void loadFirstPage() {
        load(1, 2);
    }

    public void loadNextPage() {
        load(fragment.getModel().getPage() + 1, 1);
    }

    private void load(int page, final int loadType) {
        int size = PageSize.of(fragment.getToolbar().getContext());
        PageSize.wealth().queryAppMsg(page, size, new AppMsgCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgEntity> response) {
                if (!fragment.isAdded()) {
                    return;
                }
                fragment.isLoadingMore = false;
                if (response.getCode() != 0) {
                    return;
                }
                fragment.getModel().setPageList(response.getList(), loadType);
                fragment.appendPage();
                saveCache();
            }
        });
    }

    /**
     * Saves the tapped message (already marked read, isRead 2) on the server, and keeps the cached
     * list in step so the dot stays off when the page is opened again. Once saved, the red-dot list
     * is synced, so the user centre's news dot follows on return.
     */
    public void markRead() {
        final KSAppMsgEntity selected = fragment.getModel().getSelected();
        saveCache();
        PageSize.wealth().saveAppMsg(selected, new AppMsgCallback() {
            @Override
            public void finish(ApiResponse<KSAppMsgEntity> response) {
                PageSize.wealth().syncMsgList(null);
            }
        });
    }

    private void saveCache() {
        ContextCache.getInstance().putList("CACHE_KEY_NEWS_LIST", fragment.getModel().getNewsList(), KSAppMsgEntity.class);
    }
}
