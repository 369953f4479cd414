/*
 * Holds the paging state of the coupon history list and builds a row's expiry text. setNewItems
 * takes a received page, and for a first page it resets the counter and empties the accumulated
 * items; prepareLoad then counts that page. newStart, newCount and finished are only stored here
 * and are set and read from outside.
 */
package com.telvovex.sdk.payment.ui.model;

import android.content.Context;

import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the coupon history page (used or expired coupons), and the time text of a history row.
 */
public class CouponDescriptionFormatter {
    private List<KSAppActiveDiscountUserEntity> items = new ArrayList<>();
    private ArrayList<Integer> expandedPositions = new ArrayList<>();
    private List<KSAppActiveDiscountUserEntity> newItems = new ArrayList<>();
    private boolean finished;
    private int page;
    private int loadType;
    private int newStart;
    private int newCount;

    /**
     * The end date is shown as yyyy-MM-dd through CouponListModel.formatDate, and as an empty date
     * when the coupon has no end time.
     */
    public static String getTimeText(KSAppActiveDiscountUserEntity e, Context ctx) {
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_expired_of"), CouponListModel.formatDate(e.getEndTime()));
    }

    public List<KSAppActiveDiscountUserEntity> getItems() {
        return items;
    }

    public ArrayList<Integer> getExpandedPositions() {
        return expandedPositions;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** Counts the page just received as loaded. */
    public void prepareLoad() {
        // After a first page the counter is reset to 0 and this call makes it 1, so a request for
        // page + 1 then asks for page 2.
        page++;
    }

    public int getPage() {
        return page;
    }

    /** Hands a received page over; type 2 replaces the list (first page), 1 appends. */
    public void setNewItems(List<KSAppActiveDiscountUserEntity> newItems, int loadType) {
        // A null page becomes an empty list, so getNewItems never returns null.
        this.newItems = newItems == null ? new ArrayList<KSAppActiveDiscountUserEntity>() : newItems;
        this.loadType = loadType;
        if (loadType == 2) {
            page = 0;
            items.clear();
        }
    }

    public List<KSAppActiveDiscountUserEntity> getNewItems() {
        return newItems;
    }

    public int getNewStart() {
        return newStart;
    }

    public void setNewStart(int newStart) {
        this.newStart = newStart;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getLoadType() {
        return loadType;
    }
}
