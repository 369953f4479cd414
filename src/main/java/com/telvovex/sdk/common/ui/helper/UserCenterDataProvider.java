/*
 * Gives the user centre its starting data without a network call: the signed-in user, looked up
 * through the "user_context" registry entry, and the app config, read from ContextCache under
 * "CACHE_KEY_CONFIG".
 */
package com.telvovex.sdk.common.ui.helper;

import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserManager;
import com.nox.client.entity.KSUserEntity;

/**
 * Data the user centre can show before anything is loaded: the signed-in user of the session
 * (primary) and the app config last fetched (secondary).
 */
public class UserCenterDataProvider {
    private final NoxActivity activity;

    private UserCenterDataProvider(NoxActivity activity) {
        this.activity = activity;
    }

    public static UserCenterDataProvider getInstance(NoxActivity activity) {
        // Each call builds a new provider, so providers share no state beyond the registry and
        // cache.
        return new UserCenterDataProvider(activity);
    }

    /** 当前登录用户 */
    public KSUserEntity getPrimaryData() {
        // Yields null rather than failing when no user context is registered.
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        return userManager != null ? userManager.getUser() : null;
    }

    /** 缓存的应用配置 */
    public NoxConfigEntity getSecondaryData() {
        ConfigContext configContext = (ConfigContext) ContextRegistry.get("config_context");
        // Null when no config context is registered; otherwise its current config goes to the
        // cache lookup.
        NoxConfigEntity loaded = configContext != null ? configContext.getNoxConfig() : null;
        return ContextCache.getInstance().getObject("CACHE_KEY_CONFIG", NoxConfigEntity.class, loaded);
    }

    public NoxActivity getActivity() {
        return activity;
    }
}
