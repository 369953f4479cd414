package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserRoleEntity;

/**
 * Receives the result of creating a game role.
 */
public interface CreateRoleCallback extends ApiCallback<KSUserRoleEntity> {
}
