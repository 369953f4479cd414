package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSUserEntity;

/**
 * Answer of login and account switch, with the signed-in user.
 */
public interface OnLoginListener extends NoxEventListener<KSUserEntity> {
}
