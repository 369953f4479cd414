package com.telvovex.sdk.payment.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

/**
 * Receives the result of a payment-area call through finish(ApiResponse).
 */
public interface ConsumeCallback extends ApiCallback<KSAppActiveDiscountUserEntity> {
}
