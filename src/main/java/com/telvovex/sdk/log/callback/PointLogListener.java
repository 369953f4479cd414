package com.telvovex.sdk.log.callback;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.nox.client.entity.KSPointLogEntity;

/**
 * Told whether the log server took a point log.
 */
public interface PointLogListener extends ResponseCallback<KSPointLogEntity> {
}
