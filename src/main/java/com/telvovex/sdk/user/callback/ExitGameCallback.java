package com.telvovex.sdk.user.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSAppEntity;

/**
 * Receives the exit-dialog result: 0 when the player confirmed the exit.
 */
public interface ExitGameCallback extends ApiCallback<KSAppEntity> {
}
