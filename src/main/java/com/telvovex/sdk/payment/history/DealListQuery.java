package com.telvovex.sdk.payment.history;

import com.nox.client.entity.KSDealLogEntity;

import java.util.List;

/**
 * One page of the local coin deal history: the caller fills in the page (from 1) and size, and the
 * DAO answers with the rows and, for paged queries, the total row count.
 */
public class DealListQuery {
    private int page;
    private int pageSize;
    private Integer totalCount;
    private List<KSDealLogEntity> dealLogs;

    public DealListQuery() {
    }

    public DealListQuery(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public List<KSDealLogEntity> getDealLogs() {
        return dealLogs;
    }

    public void setDealLogs(List<KSDealLogEntity> dealLogs) {
        this.dealLogs = dealLogs;
    }
}
