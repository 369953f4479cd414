package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives the user profile (0 with the profile fields, or the failure code).
 */
public interface ProfileCallback extends ApiCallback<KSUserEntity> {
}
