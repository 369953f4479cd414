/*
 * Holds the paging state of the coupon list and builds the texts of a coupon row from a discount
 * entity. The static helpers read only the entity and string resources, and formatDate is shared
 * with the history page's state. setPageItems takes a received page; a first page (type 2) resets
 * the counter and clears both the items and the expanded rows, and updatePage counts the page.
 */
package com.telvovex.sdk.payment.ui.model;

import android.content.Context;

import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State of the coupon (discount) list page, and the texts a coupon row shows.
 */
public class CouponListModel {
    private List<KSAppActiveDiscountUserEntity> items = new ArrayList<>();
    /**
     * Positions of expanded rows. They are cleared together with the items on a first page, so old
     * positions do not point at new rows.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<>();
    private List<KSAppActiveDiscountUserEntity> pageItems = new ArrayList<>();
    private boolean lastPage;
    private int page;
    private int loadType;
    private int insertStart;
    private int insertCount;

    /** The rate as the server gives it, e.g. "8.5" (85%). */
    public static String getDiscountText(KSAppActiveDiscountUserEntity e) {
        return e.getDiscountRate() == null ? "" : e.getDiscountRate();
    }

    public static String getDiscountDetail(KSAppActiveDiscountUserEntity e, Context ctx) {
        // The entity is not read, so every coupon gets the same unit text.
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_discount_unit"));
    }

    public static String getTitle(KSAppActiveDiscountUserEntity e) {
        return e.getDisName();
    }

    public static String getTimeText(KSAppActiveDiscountUserEntity e, Context ctx) {
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_valid_until_of"), formatDate(e.getEndTime()));
    }

    public static String getRuleText(KSAppActiveDiscountUserEntity e) {
        return e.getDisRule();
    }

    /**
     * Null gives an empty text. Otherwise the milliseconds are formatted in the device's time
     * zone, e.g. 0 becomes 1970-01-01 in any zone from UTC to UTC+8. The fixed locale keeps the
     * output the same whatever the device language.
     */
    static String formatDate(Long time) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public List<KSAppActiveDiscountUserEntity> getItems() {
        return items;
    }

    public void setItems(List<KSAppActiveDiscountUserEntity> items) {
        this.items = items;
    }

    public ArrayList<Integer> getExpandedPositions() {
        return expandedPositions;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /** Counts the page just received as loaded. */
    public void updatePage() {
        page++;
    }

    public int getPage() {
        return page;
    }

    /** Hands a received page over; type 2 replaces the list (first page), 1 appends. */
    public void setPageItems(List<KSAppActiveDiscountUserEntity> pageItems, int loadType) {
        this.pageItems = pageItems == null ? new ArrayList<KSAppActiveDiscountUserEntity>() : pageItems;
        this.loadType = loadType;
        if (loadType == 2) {
            page = 0;
            items.clear();
            expandedPositions.clear();
        }
    }

    public List<KSAppActiveDiscountUserEntity> getPageItems() {
        return pageItems;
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
