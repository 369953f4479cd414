package com.telvovex.sdk.payment.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

/**
 * Receives the discount coupons a payment-area call answers with, through finish(ApiResponse).
 */
public interface ConsumeCallback extends ApiCallback<KSAppActiveDiscountUserEntity> {
}
