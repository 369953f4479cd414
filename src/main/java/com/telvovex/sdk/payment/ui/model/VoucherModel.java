/*
 * A plain holder filled by the caller before the picker shows. setVouchers is the only setter that
 * normalizes its input. The selected voucher is kept apart from the list, and nothing here checks
 * that it is one of its entries.
 */
package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSAppActiveVoucherUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the voucher picker shows: the order's vouchers, the one in use and the order amount.
 */
public class VoucherModel {
    private List<KSAppActiveVoucherUserEntity> vouchers = new ArrayList<>();
    private KSAppActiveVoucherUserEntity selectedVoucher;
    private long orderAmount;

    public List<KSAppActiveVoucherUserEntity> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<KSAppActiveVoucherUserEntity> vouchers) {
        // A null list becomes an empty one, so getVouchers never returns null.
        this.vouchers = vouchers == null ? new ArrayList<KSAppActiveVoucherUserEntity>() : vouchers;
    }

    public KSAppActiveVoucherUserEntity getSelectedVoucher() {
        return selectedVoucher;
    }

    public void setSelectedVoucher(KSAppActiveVoucherUserEntity selectedVoucher) {
        this.selectedVoucher = selectedVoucher;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }
}
