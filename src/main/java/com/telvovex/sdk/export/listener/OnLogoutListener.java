package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSUserEntity;

/**
 * Answer of logout.
 */
public interface OnLogoutListener extends NoxEventListener<KSUserEntity> {
}
