/*
 * Maps the pay result codes 1601, 1603 and 1611 through 1615 to fixed user texts, which
 * ConsumeController.fail shows when the server sent no message.
 */
package com.telvovex.sdk.payment.error;

import java.util.HashMap;
import java.util.Map;

/**
 * User-facing texts for the pay result codes.
 */
public class PayErrorMessages {
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        MESSAGES.put(1601, "充值处理中");
        MESSAGES.put(1603, "支付失败，请稍后查询订单");
        MESSAGES.put(1611, "支付失败");
        MESSAGES.put(1612, "支付已取消");
        MESSAGES.put(1613, "支付结果确认中");
        MESSAGES.put(1614, "支付成功");
        MESSAGES.put(1615, "支付结果查询超时");
    }

    /**
     * Any other code gets the generic failure text with the code in parentheses, e.g. 1700 gives
     * that text followed by (1700).
     */
    public static String getMessage(int code) {
        String message = MESSAGES.get(code);
        return message != null ? message : "支付失败(" + code + ")";
    }
}
