package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSMyOrderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the order list page: the orders shown, the page just received and the server's total.
 */
public class OrderListModel {
    private List<KSMyOrderEntity> orders = new ArrayList<>();
    private List<KSMyOrderEntity> pageOrders = new ArrayList<>();
    private Integer totalCount = 0;
    private boolean allLoaded;
    private int page;
    private int loadType;
    private int insertStart;
    private int insertCount;

    public List<KSMyOrderEntity> getOrders() {
        return orders;
    }

    /** Counts the page just received as loaded. */
    public void prepareAppend() {
        page++;
    }

    public int getPage() {
        return page;
    }

    /** Hands a received page and the total over; type 2 replaces the list (first page), 1 appends. */
    public void setPageOrders(List<KSMyOrderEntity> pageOrders, Integer totalCount, int loadType) {
        this.pageOrders = pageOrders == null ? new ArrayList<KSMyOrderEntity>() : pageOrders;
        if (totalCount != null) {
            this.totalCount = totalCount;
        }
        this.loadType = loadType;
        if (loadType == 2) {
            page = 0;
            orders.clear();
        }
    }

    public List<KSMyOrderEntity> getPageOrders() {
        return pageOrders;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    public int getLoadType() {
        return loadType;
    }

    public int getInsertStart() {
        return insertStart;
    }

    public void setInsertStart(int insertStart) {
        this.insertStart = insertStart;
    }

    public int getInsertCount() {
        return insertCount;
    }

    public void setInsertCount(int insertCount) {
        this.insertCount = insertCount;
    }
}
