/*
 * Keeps the paging state of the app message list and the message last picked. A received page goes
 * to setPageList, which on type 2 zeroes the counter and empties newsList in place. The caller
 * counts the page with nextPage and adds its rows to newsList itself, since nothing here does so.
 */
package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSAppMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the news (app message) list page.
 */
public class NewsListModel {
    /**
     * Rows shown so far. A type-2 hand-over clears this list in place, so a list obtained earlier
     * from getNewsList is emptied too.
     */
    private List<KSAppMsgEntity> newsList = new ArrayList<>();
    private List<KSAppMsgEntity> pageList = new ArrayList<>();
    /**
     * setPageList does not touch it, so the picked message survives a type-2 reload.
     */
    private KSAppMsgEntity selected;
    private boolean noMore;
    private int page;
    private int loadType;
    private int rangeStart;
    private int rangeCount;

    public List<KSAppMsgEntity> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<KSAppMsgEntity> newsList) {
        this.newsList = newsList;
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
    public void setPageList(List<KSAppMsgEntity> pageList, int loadType) {
        // A null page is kept as an empty list.
        this.pageList = pageList == null ? new ArrayList<KSAppMsgEntity>() : pageList;
        this.loadType = loadType;
        if (loadType == 2) {
            page = 0;
            newsList.clear();
        }
    }

    public List<KSAppMsgEntity> getPageList() {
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

    public KSAppMsgEntity getSelected() {
        return selected;
    }

    public void setSelected(KSAppMsgEntity selected) {
        this.selected = selected;
    }
}
