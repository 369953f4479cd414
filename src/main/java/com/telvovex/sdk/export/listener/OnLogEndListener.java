package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSPointLogEntity;

/**
 * Answer of sending a point log.
 */
public interface OnLogEndListener extends NoxEventListener<KSPointLogEntity> {
}
