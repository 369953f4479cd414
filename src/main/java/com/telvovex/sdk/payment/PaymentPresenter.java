/*
 * Turns the payment screen's requests into remote calls and converts each reply into an
 * ApiResponse for the caller's callback. Each public query or save method builds its request and
 * hands an anonymous ResponseCallback to the shared PaymentRequester. That callback routes to one
 * private success handler and one failure handler per operation. Failure handlers copy the reply's
 * code into the result, while the single-balance success handlers fall back to their failure
 * handler with their own code when the reply's list is empty. Deal logs follow a longer path: they
 * are fetched remotely, written through DealHistoryDao, then read back page by page from the local
 * store. The balance, deal and exclusive paths record named SessionTracker events, while the app
 * message paths record none.
 */
package com.telvovex.sdk.payment;

import android.content.Context;

import com.telvovex.sdk.common.EntityTask;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.logging.SessionTracker;
import com.telvovex.sdk.payment.callback.AppMsgCallback;
import com.telvovex.sdk.payment.callback.AppMsgUcCallback;
import com.telvovex.sdk.payment.callback.BalanceCallback;
import com.telvovex.sdk.payment.callback.DealLogCallback;
import com.telvovex.sdk.payment.callback.ExclusiveBalanceCallback;
import com.telvovex.sdk.payment.callback.ExclusiveDealCallback;
import com.telvovex.sdk.payment.request.PaymentRequester;
import com.telvovex.sdk.payment.history.DealHistoryDao;
import com.telvovex.sdk.payment.history.DealListQuery;
import com.telvovex.sdk.payment.history.DealLogItem;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSAppMsgUcEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSDealLogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each callback parameter below is declared final so the anonymous ResponseCallback can capture
 * it.
 */
public class PaymentPresenter extends EntityTask<PaymentView> {

    /**
     * Built from the view in the constructor; every remote call in this class goes through this
     * one instance.
     */
    private PaymentRequester requester;
    /**
     * Written by onDealLogSuccess and read by queryDealLogs, so the two methods meet only through
     * the local store.
     */
    DealHistoryDao dealHistoryDao;

    public PaymentPresenter(PaymentView view, Context context, KSAppEntity app) {
        super(view, context, app);
        requester = new PaymentRequester(view);
        // The DAO uses the view's payment database, the one PaymentContext uses too.
        dealHistoryDao = new DealHistoryDao(view, view.getDatabase());
    }

    /**
     * Passes the reply's list through as it is, so an empty or null list still arrives at the
     * caller with code 0.
     */
    private void onAppMsgSuccess(PagedResponse<KSAppMsgEntity> response, AppMsgCallback callback) {
        List<KSAppMsgEntity> data = response.getData();
        ApiResponse<KSAppMsgEntity> resp = new ApiResponse<KSAppMsgEntity>(0);
        resp.setDataList(data);
        callback.finish(resp);
    }

    private void onAppMsgUcSuccess(PagedResponse<KSAppMsgUcEntity> response, AppMsgUcCallback callback) {
        List<KSAppMsgUcEntity> list = response.getData();
        ApiResponse<KSAppMsgUcEntity> result = new ApiResponse<KSAppMsgUcEntity>(0);
        result.setDataList(list);
        callback.finish(result);
    }

    /**
     * Only the first entity is kept; any further entries in the reply are dropped.
     */
    private void onBalanceSuccess(PagedResponse<KSBalanceEntity> response, BalanceCallback callback) {
        SessionTracker.getInstance().record("pa_success_balance");
        List<KSBalanceEntity> list = response.getData();
        if (list != null && !list.isEmpty()) {
            KSBalanceEntity data = list.get(0);
            ApiResponse<KSBalanceEntity> resp = new ApiResponse<KSBalanceEntity>(0);
            resp.setData(data);
            callback.finish(resp);
        } else {
            // An empty balance list is reported as a failure
            response.setCode(1712);
            // For an empty or null list, pa_success_balance is already recorded and the code
            // becomes 1712. onBalanceFailure then records pa_fail_balance and delivers
            // ApiResponse(1712), so the tracker logs both outcomes for one reply.
            onBalanceFailure(response, callback);
        }
    }

    /**
     * Converts every remote deal into a DealLogItem and stores them. The reply carries no deal
     * data back to the caller, who must read the deals through queryDealLogs.
     */
    private void onDealLogSuccess(PagedResponse<KSDealLogEntity> response, DealLogCallback callback) {
        SessionTracker.getInstance().record("pa_success_deal_list");
        List<KSDealLogEntity> dealList = response.getData();
        List<DealLogItem> list = new ArrayList<>();
        // A reply with no list (no deals) saves nothing and still answers.
        if (dealList != null) {
            for (KSDealLogEntity item : dealList) {
                DealLogItem deal = new DealLogItem();
                deal.setEntity(item);
                list.add(deal);
            }
        }
        // With three entities in the reply, three items are saved. The code is 0 only if the DAO
        // reports true, and 1803 otherwise.
        boolean saved = dealHistoryDao.saveDealLogs(list);
        ApiResponse<KSDealLogEntity> resp;
        if (saved) {
            resp = new ApiResponse<KSDealLogEntity>(0);
        } else {
            resp = new ApiResponse<KSDealLogEntity>(1803);
        }
        // Unlike the other success handlers, which call finish directly, this result goes through
        // the inherited deliverResult, as the failure results do.
        deliverResult(callback, resp);
    }

    /**
     * Follows the same pattern as onBalanceSuccess: the first entity on success, and code 1722
     * routed to the failure handler when the list is empty or null.
     */
    private void onExclusiveBalanceSuccess(PagedResponse<KSAppUserExclusiveEntity> response, ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("pa_success_exclusive_balance");
        List<KSAppUserExclusiveEntity> exclusiveList = response.getData();
        if (exclusiveList != null && !exclusiveList.isEmpty()) {
            KSAppUserExclusiveEntity entity = exclusiveList.get(0);
            ApiResponse<KSAppUserExclusiveEntity> result = new ApiResponse<KSAppUserExclusiveEntity>(0);
            result.setData(entity);
            callback.finish(result);
        } else {
            // An empty exclusive balance list is reported as a failure
            response.setCode(1722);
            // Leads to both pa_success_exclusive_balance and pa_fail_exclusive_balance being
            // recorded, and the caller receives ApiResponse(1722).
            onExclusiveBalanceFailure(response, callback);
        }
    }

    /**
     * The log list is passed through unchecked, so a null or empty page still answers with code 0.
     */
    private void onExclusiveDealLogSuccess(PagedResponse<KSAppUserExclusiveLogEntity> response, ExclusiveDealCallback callback) {
        SessionTracker.getInstance().record("pa_success_exclusive_deal_log");
        List<KSAppUserExclusiveLogEntity> logs = response.getData();
        ApiResponse<KSAppUserExclusiveLogEntity> resp = new ApiResponse<KSAppUserExclusiveLogEntity>(0);
        resp.setDataList(logs);
        callback.finish(resp);
    }

    /**
     * Failure results carry the reply's code and no data. The app message failure handlers record
     * nothing in the tracker.
     */
    private void onAppMsgFailure(PagedResponse<KSAppMsgEntity> response, AppMsgCallback callback) {
        ApiResponse<KSAppMsgEntity> result = new ApiResponse<KSAppMsgEntity>(response.getCode());
        deliverResult(callback, result);
    }

    private void onAppMsgUcFailure(PagedResponse<KSAppMsgUcEntity> response, AppMsgUcCallback callback) {
        ApiResponse<KSAppMsgUcEntity> result = new ApiResponse<KSAppMsgUcEntity>(response.getCode());
        deliverResult(callback, result);
    }

    /**
     * Called both for a remote failure and from onBalanceSuccess with code 1712.
     */
    private void onBalanceFailure(PagedResponse<KSBalanceEntity> response, BalanceCallback callback) {
        SessionTracker.getInstance().record("pa_fail_balance");
        ApiResponse<KSBalanceEntity> result = new ApiResponse<KSBalanceEntity>(response.getCode());
        deliverResult(callback, result);
    }

    private void onDealLogFailure(PagedResponse<KSDealLogEntity> response, DealLogCallback callback) {
        SessionTracker.getInstance().record("pa_fail_deal_list");
        ApiResponse<KSDealLogEntity> resp = new ApiResponse<KSDealLogEntity>(response.getCode());
        deliverResult(callback, resp);
    }

    /**
     * Called both for a remote failure and from onExclusiveBalanceSuccess with code 1722.
     */
    private void onExclusiveBalanceFailure(PagedResponse<KSAppUserExclusiveEntity> response, ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("pa_fail_exclusive_balance");
        ApiResponse<KSAppUserExclusiveEntity> result = new ApiResponse<KSAppUserExclusiveEntity>(response.getCode());
        deliverResult(callback, result);
    }

    private void onExclusiveDealLogFailure(PagedResponse<KSAppUserExclusiveLogEntity> response, ExclusiveDealCallback callback) {
        SessionTracker.getInstance().record("pa_fail_exclusive_deal_log");
        ApiResponse<KSAppUserExclusiveLogEntity> resp = new ApiResponse<KSAppUserExclusiveLogEntity>(response.getCode());
        deliverResult(callback, resp);
    }

    /**
     * Ignores the reply's content: the caller gets code 0 with no data after a save.
     */
    private void onAppMsgSaved(PagedResponse<KSAppMsgEntity> response, AppMsgCallback callback) {
        ApiResponse<KSAppMsgEntity> result = new ApiResponse<KSAppMsgEntity>(0);
        deliverResult(callback, result);
    }

    private void onAppMsgUcSaved(PagedResponse<KSAppMsgUcEntity> response, AppMsgUcCallback callback) {
        ApiResponse<KSAppMsgUcEntity> result = new ApiResponse<KSAppMsgUcEntity>(0);
        deliverResult(callback, result);
    }

    /**
     * Unlike onExclusiveBalanceSuccess, an empty or null list counts as success here and is passed
     * through whole.
     */
    private void onExclusiveBalanceListSuccess(PagedResponse<KSAppUserExclusiveEntity> response, ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("pa_success_exclusive_balance_list");
        List<KSAppUserExclusiveEntity> balanceList = response.getData();
        ApiResponse<KSAppUserExclusiveEntity> result = new ApiResponse<KSAppUserExclusiveEntity>(0);
        result.setDataList(balanceList);
        callback.finish(result);
    }

    /**
     * Mirrors onAppMsgFailure but answers the save path, keeping the reply's code.
     */
    private void onAppMsgSaveFailure(PagedResponse<KSAppMsgEntity> response, AppMsgCallback callback) {
        ApiResponse<KSAppMsgEntity> result = new ApiResponse<KSAppMsgEntity>(response.getCode());
        deliverResult(callback, result);
    }

    private void onAppMsgUcSaveFailure(PagedResponse<KSAppMsgUcEntity> response, AppMsgUcCallback callback) {
        ApiResponse<KSAppMsgUcEntity> result = new ApiResponse<KSAppMsgUcEntity>(response.getCode());
        deliverResult(callback, result);
    }

    /**
     * Records pa_fail_exclusive_balance_list, which is a separate key from the one used by the
     * single-balance failure.
     */
    private void onExclusiveBalanceListFailure(PagedResponse<KSAppUserExclusiveEntity> response, ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("pa_fail_exclusive_balance_list");
        ApiResponse<KSAppUserExclusiveEntity> result = new ApiResponse<KSAppUserExclusiveEntity>(response.getCode());
        deliverResult(callback, result);
    }

    /**
     * Reads the local deal store and makes no network call. The passed query only supplies page
     * number and size. The DAO returns a new query object (null if the read fails), which
     * replaces it. Needs a current user, since its uid is dereferenced.
     */
    public DealListQuery queryDealLogs(DealListQuery query) {
        SessionTracker.getInstance().record("pa_query_deal_list");
        // UserSession.getCurrentUser() must return a user, or this line throws before the DAO is
        // reached.
        String uid = UserSession.getCurrentUser().getUid();
        query = dealHistoryDao.queryPage(uid, query.getPageNum(), query.getPageSize());
        return query;
    }

    /**
     * Sends a paged app message query. The remote reply goes to onAppMsgSuccess or
     * onAppMsgFailure.
     */
    public void queryAppMsg(int pageNum, int pageSize, final AppMsgCallback callback) {
        // Zero means: first page, ten entries per page
        if (pageNum == 0) pageNum = 1;
        // Only zero is replaced. For example, pageNum 0 with pageSize 25 becomes page 1 of 25
        // entries, and a negative value is sent unchanged.
        if (pageSize == 0) pageSize = 10;

        KSAppMsgEntity entity = new KSAppMsgEntity();
        entity.setPageNum(pageNum);
        entity.setPageSize(pageSize);

        requester.queryAppMsg(entity, new ResponseCallback<KSAppMsgEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppMsgEntity> response) {
                onAppMsgSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppMsgEntity> response) {
                onAppMsgFailure(response, callback);
            }
        });
    }

    /**
     * Unlike queryAppMsg, page and size are sent without defaults, so zero stays zero. exclusive
     * must be non-null, since its appId and exKey are read to target the log query.
     */
    public void queryExclusiveDealLog(int page, int size, KSAppUserExclusiveEntity exclusive,
                                      final ExclusiveDealCallback callback) {
        KSAppUserExclusiveLogEntity logEntity = new KSAppUserExclusiveLogEntity();
        logEntity.setPageNum(page);
        logEntity.setPageSize(size);
        logEntity.setAppId(exclusive.getAppId());
        logEntity.setExKey(exclusive.getExKey());
        // Recorded after the request is built but before it is sent, so the event is recorded even
        // if the call fails.
        SessionTracker.getInstance().record("pa_exclusive_deal_log");
        requester.queryExclusiveDealLog(logEntity, new ResponseCallback<KSAppUserExclusiveLogEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppUserExclusiveLogEntity> response) {
                onExclusiveDealLogSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppUserExclusiveLogEntity> response) {
                onExclusiveDealLogFailure(response, callback);
            }
        });
    }

    /**
     * Takes no paging or filter arguments and records no tracker events. The reply is wrapped by
     * onAppMsgUcSuccess or onAppMsgUcFailure.
     */
    public void queryAppMsgUc(final AppMsgUcCallback callback) {
        requester.queryAppMsgUc(new ResponseCallback<KSAppMsgUcEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppMsgUcEntity> response) {
                onAppMsgUcSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppMsgUcEntity> response) {
                onAppMsgUcFailure(response, callback);
            }
        });
    }

    /**
     * Records pa_balance before sending. The caller later receives a single KSBalanceEntity, or a
     * failure code that is either the reply's code or 1712.
     */
    public void queryBalance(final BalanceCallback callback) {
        SessionTracker.getInstance().record("pa_balance");
        requester.queryBalance(new ResponseCallback<KSBalanceEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSBalanceEntity> response) {
                onBalanceSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSBalanceEntity> response) {
                onBalanceFailure(response, callback);
            }
        });
    }

    /**
     * Fetches the deal list and stores it locally instead of returning it. After a result with
     * code 0, queryDealLogs reads the stored pages.
     */
    public void queryDealLog(final DealLogCallback callback) {
        SessionTracker.getInstance().record("pa_deal_list");
        requester.queryDealLog(new ResponseCallback<KSDealLogEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSDealLogEntity> response) {
                onDealLogSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSDealLogEntity> response) {
                onDealLogFailure(response, callback);
            }
        });
    }

    /**
     * Answers with one exclusive entity. queryExclusiveBalanceList uses the same callback type but
     * answers with the whole list.
     */
    public void queryExclusiveBalance(final ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("pa_exclusive_balance");
        requester.queryExclusiveBalance(new ResponseCallback<KSAppUserExclusiveEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppUserExclusiveEntity> response) {
                onExclusiveBalanceSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppUserExclusiveEntity> response) {
                onExclusiveBalanceFailure(response, callback);
            }
        });
    }

    /**
     * Sends the entity as given. The callback learns only the result code, never saved data.
     */
    public void saveAppMsg(KSAppMsgEntity entity, final AppMsgCallback callback) {
        requester.saveAppMsg(entity, new ResponseCallback<KSAppMsgEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppMsgEntity> response) {
                onAppMsgSaved(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppMsgEntity> response) {
                onAppMsgSaveFailure(response, callback);
            }
        });
    }

    /**
     * Same shape as saveAppMsg for the UC variant. Success yields code 0 with no data, and failure
     * yields the reply's code.
     */
    public void saveAppMsgUc(KSAppMsgUcEntity entity, final AppMsgUcCallback callback) {
        requester.saveAppMsgUc(entity, new ResponseCallback<KSAppMsgUcEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppMsgUcEntity> response) {
                onAppMsgUcSaved(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppMsgUcEntity> response) {
                onAppMsgUcSaveFailure(response, callback);
            }
        });
    }

    /**
     * Records pa_exclusive_balance_list. Its handlers never turn an empty list into a failure.
     */
    public void queryExclusiveBalanceList(final ExclusiveBalanceCallback callback) {
        SessionTracker.getInstance().record("pa_exclusive_balance_list");
        requester.queryExclusiveBalanceList(new ResponseCallback<KSAppUserExclusiveEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSAppUserExclusiveEntity> response) {
                onExclusiveBalanceListSuccess(response, callback);
            }

            @Override
            public void onFailure(PagedResponse<KSAppUserExclusiveEntity> response) {
                onExclusiveBalanceListFailure(response, callback);
            }
        });
    }

}
