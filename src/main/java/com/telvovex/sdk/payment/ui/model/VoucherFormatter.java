/*
 * Pairs static helpers that turn one voucher into row texts with the paging state of the voucher
 * list. Amounts go through CoinFormatter.formatCoin. Templated texts are looked up by resource
 * name, with the value passed as the format argument. setNewItems takes each received page, and
 * mode 2 empties both vouchers and the expanded positions. getMsgEntity picks the coupon unread
 * dot out of dots.
 */
package com.telvovex.sdk.payment.ui.model;

import android.content.Context;

import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppMsgUcEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the voucher list page (vouchers, unread dots, paging), and the texts a voucher row shows.
 */
public class VoucherFormatter {
    private List<KSAppActiveVoucherUserEntity> vouchers = new ArrayList<>();
    /**
     * Positions of rows shown expanded. A mode-2 hand-over clears them along with the vouchers,
     * since positions from the old list would point at other rows.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<>();
    private List<KSAppActiveVoucherUserEntity> newItems = new ArrayList<>();
    private List<KSAppMsgUcEntity> dots = new ArrayList<>();
    private boolean lastPage;
    private int page;
    private int mode;
    private int startPosition;
    private int newCount;

    public static String formatVoucher(KSAppActiveVoucherUserEntity e) {
        return CoinFormatter.formatCoin(e.getVcPrice());
    }

    public static String formatTitle(KSAppActiveVoucherUserEntity e) {
        return e.getVcName();
    }

    public static String formatMinRule(KSAppActiveVoucherUserEntity e, Context ctx) {
        // A voucher with no minimum is shown with a minimum of 0.
        long min = e.getMinCoin() == null ? 0 : e.getMinCoin();
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_voucher_min_of"), CoinFormatter.formatCoin(min));
    }

    public static String formatTime(KSAppActiveVoucherUserEntity e, Context ctx) {
        // The end time goes through CouponListModel.formatDate, so the date text matches that
        // model's.
        return ctx.getString(ResourceUtils.getStringId(ctx, "nox_valid_until_of"), CouponListModel.formatDate(e.getEndTime()));
    }

    public static String formatRule(KSAppActiveVoucherUserEntity e) {
        return e.getVcRule();
    }

    public List<KSAppActiveVoucherUserEntity> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<KSAppActiveVoucherUserEntity> vouchers) {
        this.vouchers = vouchers;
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

    public List<KSAppMsgUcEntity> getDots() {
        return dots;
    }

    public void setDots(List<KSAppMsgUcEntity> dots) {
        this.dots = dots;
    }

    /** Starts taking in the page just received: counts it and clears the last insert range. */
    public void reset() {
        page++;
        // Cleared here so that a range from the previous page is not reused if the caller sets
        // none.
        startPosition = 0;
        newCount = 0;
    }

    public int getPage() {
        return page;
    }

    /** Hands a received page over; mode 2 replaces the list (first page), 1 appends. */
    public void setNewItems(List<KSAppActiveVoucherUserEntity> newItems, int mode) {
        this.newItems = newItems == null ? new ArrayList<KSAppActiveVoucherUserEntity>() : newItems;
        this.mode = mode;
        // For example, after two pages were taken in, page is 2. A mode-2 hand-over sets it to 0,
        // and the next reset makes it 1.
        if (mode == 2) {
            page = 0;
            vouchers.clear();
            expandedPositions.clear();
        }
    }

    public List<KSAppActiveVoucherUserEntity> getNewItems() {
        return newItems;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getMode() {
        return mode;
    }

    /** The unread-dot entry of the coupon business (type 1), or null when there is none. */
    public KSAppMsgUcEntity getMsgEntity() {
        if (dots == null) {
            return null;
        }
        for (KSAppMsgUcEntity dot : dots) {
            // The first dot with businessType 1 is returned. Dots with a null type are skipped
            // rather than unboxed.
            if (dot.getBusinessType() != null && dot.getBusinessType().intValue() == 1) {
                return dot;
            }
        }
        return null;
    }
}
