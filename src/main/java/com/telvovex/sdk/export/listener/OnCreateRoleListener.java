package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSUserRoleEntity;

/**
 * Answer of create role.
 */
public interface OnCreateRoleListener extends NoxEventListener<KSUserRoleEntity> {
}
