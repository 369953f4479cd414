package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a phone check (1490/1491) or a send-code result (0, 1451, 1452).
 */
public interface PhoneCheckCallback extends ApiCallback<KSUserEntity> {
}
