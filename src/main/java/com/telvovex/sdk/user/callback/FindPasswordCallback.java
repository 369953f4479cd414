package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a find-password or modify-password result.
 */
public interface FindPasswordCallback extends ApiCallback<KSUserEntity> {
}
