package com.telvovex.sdk.app.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSAppEntity;

/**
 * Answer of app init (1005 ready, 1006 failed) and of the merchant init, with the app entity.
 */
public interface AppCallback extends ApiCallback<KSAppEntity> {
}
