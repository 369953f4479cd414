package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSAppEntity;

/**
 * Answer of the exit dialog: 0 when the player confirmed the exit.
 */
public interface OnExitListener extends NoxEventListener<KSAppEntity> {
}
