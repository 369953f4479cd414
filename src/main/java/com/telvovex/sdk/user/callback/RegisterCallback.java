package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a registration or guest-creation result (0 with the new user).
 */
public interface RegisterCallback extends ApiCallback<KSUserEntity> {
}
