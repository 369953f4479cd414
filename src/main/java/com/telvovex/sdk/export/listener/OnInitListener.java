package com.telvovex.sdk.export.listener;

import com.telvovex.sdk.export.entity.KSAppEntity;

/**
 * Answer of init: 1005 when the SDK is ready, 1006 when app init or the login check failed.
 */
public interface OnInitListener extends NoxEventListener<KSAppEntity> {
}
