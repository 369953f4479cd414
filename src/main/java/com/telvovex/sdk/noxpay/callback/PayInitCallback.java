package com.telvovex.sdk.noxpay.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.noxpay.model.PayInitInfo;

/**
 * Answer of the pay init info: 0 with the info, or the failure code.
 */
public interface PayInitCallback extends ApiCallback<PayInitInfo> {
}
