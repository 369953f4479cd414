package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives the server-side check of the current uid and access token.
 */
public interface UserCheckCallback extends ApiCallback<KSUserEntity> {
}
