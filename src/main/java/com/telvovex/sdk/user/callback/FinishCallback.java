package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives the end of a step whose result is not inspected (account update).
 */
public interface FinishCallback extends ApiCallback<KSUserEntity> {
}
