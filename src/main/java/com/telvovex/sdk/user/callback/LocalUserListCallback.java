package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

import java.util.List;

/**
 * Receives the saved accounts, one per phone, email or user name.
 */
public interface LocalUserListCallback extends ApiCallback<List<KSUserEntity>> {
}
