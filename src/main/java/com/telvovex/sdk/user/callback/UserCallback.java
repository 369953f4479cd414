package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a token refresh result.
 */
public interface UserCallback extends ApiCallback<KSUserEntity> {
}
