/*
 * Builds the order list fragment, hands it the first page and the total as a type-2 load, then
 * shows it. close leaves the page.
 */
package com.telvovex.sdk.payment.ui.page;

import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.nox.client.entity.KSMyOrderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opener of the order list. The user centre hands over the first page and the total it loaded.
 */
public class OrderListDelegate extends ToolbarPage {
    private OrderListFragment fragment;

    public static OrderListDelegate create(NoxActivity activity) {
        OrderListDelegate delegate = new OrderListDelegate();
        delegate.bindToolbar(activity);
        delegate.fragment = OrderListFragment.newInstance(delegate);
        return delegate;
    }

    public void show(List<KSMyOrderEntity> firstPage, Integer total) {
        // The page is copied into a new list, so the model never holds the caller's list. A null
        // page reaches the model, which stores an empty list, and a null total keeps the model's
        // previous total.
        fragment.getModel().setPageOrders(firstPage == null ? null : new ArrayList<KSMyOrderEntity>(firstPage), total, 2);
        showPage(fragment);
    }

    public void close() {
        leavePage();
    }
}
