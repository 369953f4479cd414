package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a bind-telephone result (0 with the bound user, 1142 when a telephone is already bound).
 */
public interface BindCallback extends ApiCallback<KSUserEntity> {
}
