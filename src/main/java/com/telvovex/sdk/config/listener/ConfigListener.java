package com.telvovex.sdk.config.listener;

import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.config.entity.NoxConfigEntity;

/**
 * Answer of a config load: always 0, with the server's config or the default one.
 */
public interface ConfigListener extends ApiCallback<NoxConfigEntity> {
}
