package com.telvovex.sdk.payment.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSRechargeEntity;

/**
 * Recharge-order calls: creating a recharge order and asking for its pay result. The result query
 * sends {orderId, extraB} and gets back the order with its payedStatus (1 unpaid, 2 paid). Type 50
 * orders use the special query. The factories are public, static and take a BaseContext, so
 * UserSessionManager can rebuild a task by reflection after a token refresh.
 */
public class PayRequest extends BaseNoxTask<KSRechargeEntity, KSRechargeEntity> {
    private static final String HOST = "https://pay.vendor.example/ws/";

    public PayRequest(BaseContext context, String url) {
        super(context, url);
    }

    private static PayRequest create(BaseContext context, String path, String createMethod) {
        PayRequest request = new PayRequest(context, "POST:" + HOST + path);
        request.setCreateMethod(createMethod);
        return request;
    }

    public static PayRequest createRechargeRequest(BaseContext context) {
        return create(context, "recharge/create", "createRechargeRequest");
    }

    public static PayRequest createQueryRequest(BaseContext context) {
        return create(context, "recharge/query", "createQueryRequest");
    }

    public static PayRequest createSpecialQueryRequest(BaseContext context) {
        return create(context, "recharge/query/special", "createSpecialQueryRequest");
    }
}
