package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a logout result (0 with the logged-out uid).
 */
public interface ActionReporter extends ApiCallback<KSUserEntity> {
}
