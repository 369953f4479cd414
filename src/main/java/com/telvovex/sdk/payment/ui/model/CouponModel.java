/*
 * Plain holder of the coupon picker's state: the order's usable coupons, the coupon chosen and the
 * order amount, each set and read from outside.
 */
package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the coupon picker shows: the order's usable coupons, the one in use and the order amount.
 */
public class CouponModel {
    private List<KSAppActiveDiscountUserEntity> coupons = new ArrayList<>();
    /**
     * Null until a coupon is chosen, and it can be set back to null.
     */
    private KSAppActiveDiscountUserEntity selectedCoupon;
    private long orderAmount;

    public List<KSAppActiveDiscountUserEntity> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<KSAppActiveDiscountUserEntity> coupons) {
        // A null list becomes an empty one, so getCoupons never returns null.
        this.coupons = coupons == null ? new ArrayList<KSAppActiveDiscountUserEntity>() : coupons;
    }

    public KSAppActiveDiscountUserEntity getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setSelectedCoupon(KSAppActiveDiscountUserEntity selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }
}
