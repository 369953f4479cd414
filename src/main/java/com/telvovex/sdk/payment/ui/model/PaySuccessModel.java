package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSConsumeEntity;

/**
 * The settled order the pay-success page shows, and the rebate (exclusive coins) it earned.
 */
public class PaySuccessModel {
    private KSConsumeEntity consume;
    private long rebateValue;

    public void setConsume(KSConsumeEntity consume) {
        this.consume = consume;
    }

    /** The settled order; its rebateExCoin is the rebate line. */
    public KSConsumeEntity getPayResult() {
        return consume;
    }

    /** Coins the order cost after the chosen preferential. */
    public long getAmount() {
        if (consume == null) {
            return 0;
        }
        Long money = consume.getPayedMoney() != null ? consume.getPayedMoney() : consume.getOrderCoin();
        return money == null ? 0 : money;
    }

    public void setRebateValue(long rebateValue) {
        this.rebateValue = rebateValue;
    }

    public long getRebateValue() {
        return rebateValue;
    }
}
