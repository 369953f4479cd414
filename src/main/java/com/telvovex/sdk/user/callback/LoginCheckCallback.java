package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives the anonymous session check: 0 with the request token, expiry and public key, or 1103.
 */
public interface LoginCheckCallback extends ApiCallback<KSUserEntity> {
}
