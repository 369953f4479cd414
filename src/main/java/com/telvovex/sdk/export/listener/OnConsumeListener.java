package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSConsumeEntity;

/**
 * Answer of a consume, with the order.
 */
public interface OnConsumeListener extends NoxEventListener<KSConsumeEntity> {
}
