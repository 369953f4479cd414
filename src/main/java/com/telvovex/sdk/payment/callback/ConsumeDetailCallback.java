package com.telvovex.sdk.payment.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;

/**
 * Receives the vouchers a payment-area call answers with, through finish(ApiResponse).
 */
public interface ConsumeDetailCallback extends ApiCallback<KSAppActiveVoucherUserEntity> {
}
