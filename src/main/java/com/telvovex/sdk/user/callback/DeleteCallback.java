package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Receives the result of removing a saved account (0, or 1132 when the row could not be deleted).
 */
public interface DeleteCallback extends ApiCallback<KSUserEntity> {
}
