package com.telvovex.sdk.payment.ui.model;

/**
 * The exclusive coins the red packet holds.
 */
public class RedPacketModel {
    private long exclusiveNum;

    public long getExclusiveNum() {
        return exclusiveNum;
    }

    public void setExclusiveNum(long exclusiveNum) {
        this.exclusiveNum = exclusiveNum;
    }
}
