package com.telvovex.sdk.payment.ui.model;

import android.content.Context;

import com.nox.client.entity.KSDealLogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the Nox coin log page (deal history read from the local store), and a row's description.
 */
public class CoinLogModel {
    private List<KSDealLogEntity> entries = new ArrayList<>();
    private List<KSDealLogEntity> pageEntries = new ArrayList<>();
    private boolean allLoaded;
    private int page;
    private int loadType;
    private int insertStart;
    private int insertCount;

    /** The deal's note, else its recharge type name, else the app name. */
    public static String getDescription(KSDealLogEntity e, Context ctx) {
        if (e.getNote() != null && e.getNote().length() > 0) {
            return e.getNote();
        }
        if (e.getRechargeTypeName() != null && e.getRechargeTypeName().length() > 0) {
            return e.getRechargeTypeName();
        }
        return e.getAppName() == null ? "" : e.getAppName();
    }

    public List<KSDealLogEntity> getEntries() {
        return entries;
    }

    public void setEntries(List<KSDealLogEntity> entries) {
        this.entries = entries;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    /** Counts the page just received as loaded. */
    public void prepareAppend() {
        page++;
    }

    public int getPage() {
        return page;
    }

    /** Hands a received page over; type 2 replaces the list (first page), 1 appends. */
    public void setPageEntries(List<KSDealLogEntity> pageEntries, int loadType) {
        this.pageEntries = pageEntries == null ? new ArrayList<KSDealLogEntity>() : pageEntries;
        this.loadType = loadType;
        if (loadType == 2) {
            page = 0;
            entries.clear();
        }
    }

    public List<KSDealLogEntity> getPageEntries() {
        return pageEntries;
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
