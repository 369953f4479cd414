package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserRoleEntity;

/**
 * Receives the result of entering the game with a role.
 */
public interface EnterGameCallback extends ApiCallback<KSUserRoleEntity> {
}
