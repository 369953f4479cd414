/*
 * Requests page 1 of the coupon history and uses a HistoryTask to track whether the latest request
 * has answered. Each call creates a new task, and the callback marks only the task it captured, so
 * a late answer to an older request can't mark the newer task as finished. A successful answer,
 * while the fragment is still added, is cached, set as the model's history, and the history view
 * is updated.
 */
package com.telvovex.sdk.payment.ui.presenter;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.ConsumeCallback;
import com.telvovex.sdk.payment.ui.loader.PageSize;
import com.telvovex.sdk.payment.ui.view.CouponNoneFragment;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

/**
 * Fetches the first page of the coupon history behind the coupon-get page's "view history" link.
 */
public class CouponNonePresenter {
    private CouponNoneFragment fragment;
    /**
     * The first task starts unfinished, so getTask never returns null, even before the first
     * request.
     */
    private HistoryTask task = new HistoryTask();

    public CouponNonePresenter(CouponNoneFragment fragment) {
        this.fragment = fragment;
    }

    public void requestHistory() {
        task = new HistoryTask();
        int size = PageSize.of(fragment.getTitleBar().getContext());
        final HistoryTask current = task;
        PageSize.wealth().fetchDiscountHistory(1, size, new ConsumeCallback() {
            @Override
            public void finish(ApiResponse<KSAppActiveDiscountUserEntity> response) {
                // The task is marked before the checks, so a failed answer or a detached fragment
                // still counts as answered.
                current.finished = true;
                if (response.getCode() != 0 || !fragment.isAdded()) {
                    return;
                }
                ContextCache.getInstance().putList("CACHE_KEY_COUPON_HISTORY", response.getList(), KSAppActiveDiscountUserEntity.class);
                fragment.getModel().setHistory(response.getList());
                fragment.updateHistoryVisibility();
            }
        });
    }

    /** The history request last made; the link opens the history only once it has answered. */
    public HistoryTask getTask() {
        return task;
    }

    public static class HistoryTask {
        private boolean finished;

        public boolean isFinished() {
            return finished;
        }
    }
}
