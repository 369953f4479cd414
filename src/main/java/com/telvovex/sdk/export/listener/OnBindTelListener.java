package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSUserEntity;

/**
 * Answer of binding a telephone number.
 */
public interface OnBindTelListener extends NoxEventListener<KSUserEntity> {
}
