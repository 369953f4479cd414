// Stand-in for the channel SDK's (QuickSDK) billing: no payment is taken. It keeps the order and
// role it was asked to pay for, and the order stays unpaid.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();
    public OrderInfo lastOrder;
    public GameRoleInfo lastRoleInfo;

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        lastOrder = orderInfo;
        lastRoleInfo = roleInfo;
    }
}
