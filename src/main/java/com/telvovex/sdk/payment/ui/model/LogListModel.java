/*
 * Keeps the paging state of one exclusive entry's deal log list. Each received page goes to
 * setPageList, which on type 2 zeroes the counter and empties logs. The caller then counts the
 * page with nextPage and moves its rows into logs itself, since nothing here copies pageList into
 * logs.
 */
package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one exclusive coin's deal log page: the exclusive (its app) and the log pages.
 */
public class LogListModel {
    private KSAppUserExclusiveEntity app;
    /**
     * Rows shown so far. A type-2 hand-over empties this same list object in place, so a list
     * obtained earlier from getLogs is emptied too.
     */
    private List<KSAppUserExclusiveLogEntity> logs = new ArrayList<>();
    private List<KSAppUserExclusiveLogEntity> pageList = new ArrayList<>();
    private boolean noMore;
    /**
     * Starts at 0. A type-2 hand-over resets it to 0, and nextPage then makes it 1.
     */
    private int page;
    private int loadType;
    private int rangeStart;
    private int rangeCount;

    public KSAppUserExclusiveEntity getApp() {
        return app;
    }

    public void setApp(KSAppUserExclusiveEntity app) {
        this.app = app;
    }

    public List<KSAppUserExclusiveLogEntity> getLogs() {
        return logs;
    }

    public void setLogs(List<KSAppUserExclusiveLogEntity> logs) {
        this.logs = logs;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /** Counts the page just received as loaded. */
    public void nextPage() {
        page++;
    }

    public int getPage() {
        return page;
    }

    /** Hands a received page over; type 2 replaces the list (first page), 1 appends. */
    public void setPageList(List<KSAppUserExclusiveLogEntity> pageList, int loadType) {
        // A null page is stored as an empty list, so getPageList never returns null.
        this.pageList = pageList == null ? new ArrayList<KSAppUserExclusiveLogEntity>() : pageList;
        this.loadType = loadType;
        if (loadType == 2) {
            page = 0;
            logs.clear();
        }
    }

    public List<KSAppUserExclusiveLogEntity> getPageList() {
        return pageList;
    }

    public int getLoadType() {
        return loadType;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeCount() {
        return rangeCount;
    }

    public void setRangeCount(int rangeCount) {
        this.rangeCount = rangeCount;
    }
}
