/*
 * Requests the order page after the model's current one through the payment agent. On success it
 * passes the orders and the server's total to the model as an appended page (type 1), then has the
 * fragment append it.
 */
package com.telvovex.sdk.payment.ui.loader;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.payment.callback.PaymentApi;
import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.nox.client.entity.KSMyOrderEntity;

import java.util.List;

/**
 * Further pages of the order list (the first one comes from the user centre).
 */
public class OrderListLoader {
    private OrderListFragment fragment;

    public OrderListLoader(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    public void loadNextPage() {
        int size = PageSize.of(fragment.getViewDelegate().getContext());
        PageSize.payment().getAgent().queryMyOrders(fragment.getModel().getPage() + 1, size, new PaymentApi() {
            @Override
            public void finish(ApiResponse<List<KSMyOrderEntity>> response) {
                if (!fragment.isAdded()) {
                    return;
                }
                // Cleared even when the answer carries an error code, so a later scroll can ask
                // again; a fragment that is no longer added is left untouched.
                fragment.isLoadingMore = false;
                if (response.getCode() != 0) {
                    return;
                }
                fragment.getModel().setPageOrders(response.getData(), response.getTotal(), 1);
                fragment.appendPage();
            }
        });
    }
}
