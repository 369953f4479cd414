package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserHeartBeatEntity;

/**
 * Receives each online-report result; a non-zero code means the server refused the session.
 */
public interface HeartBeatCallback extends ApiCallback<KSUserHeartBeatEntity> {
}
