package com.telvovex.sdk.app.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSThirdAppEntity;

/**
 * Answer of a third-party app query: 0 with the first app found, 1 when there is none.
 */
public interface ThirdAppCallback extends ApiCallback<KSThirdAppEntity> {
}
