package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the coupon-get page: the first page of the coupon history behind its "view history"
 * link, and whether that footer is hidden.
 */
public class CouponNoneModel {
    private List<KSAppActiveDiscountUserEntity> history = new ArrayList<>();
    private boolean footerHidden;

    public List<KSAppActiveDiscountUserEntity> getHistory() {
        return history;
    }

    public void setHistory(List<KSAppActiveDiscountUserEntity> history) {
        this.history = history;
    }

    public boolean isFooterHidden() {
        return footerHidden;
    }

    public void setFooterHidden(boolean footerHidden) {
        this.footerHidden = footerHidden;
    }
}
