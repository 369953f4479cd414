package com.telvovex.sdk.loader.callback;

import com.telvovex.sdk.common.api.ApiCallback;
import com.nox.client.entity.KSLoaderEntity;

/**
 * Answer of a loader check or download: 3101-3106.
 */
public interface LoaderCallback extends ApiCallback<KSLoaderEntity> {
}
