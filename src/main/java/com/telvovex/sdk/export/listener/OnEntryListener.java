package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSUserRoleEntity;

/**
 * Answer of enter game.
 */
public interface OnEntryListener extends NoxEventListener<KSUserRoleEntity> {
}
