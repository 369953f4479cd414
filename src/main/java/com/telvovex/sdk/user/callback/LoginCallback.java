package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives a login result: 0 with {uid, accessToken, telephone, platform, channelNum}, or the failure code.
 */
public interface LoginCallback extends ApiCallback<KSUserEntity> {
}
