package com.telvovex.sdk.payment.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSMyOrderEntity;

/**
 * Receives a page of the user's orders through finish(ApiResponse).
 */
public interface PaymentApi extends ApiCallback<java.util.List<KSMyOrderEntity>> {
}
