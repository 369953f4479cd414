package com.telvovex.sdk.config;

import android.content.Context;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.cache.ContextCache;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.config.listener.ConfigListener;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * Holds the app's config (pay channels, contacts, download switch...), loaded at merchant init.
 * Until then getNoxConfig gives the default config.
 */
public class ConfigContext extends BaseContext {

	private NoxConfigEntity noxConfig = new NoxConfigEntity();

	public ConfigContext(BaseContext parentContext, Context baseContext) {
		super(parentContext, baseContext);
	}

	/** The config is asked for under the app's id. */
	public void loadConfig(KSAppEntity app, final ConfigListener listener) {
		new ConfigTask(this, getHostContext(), app).fetchConfig(app.getAppId(), new ConfigListener() {
			@Override
			public void finish(ApiResponse<NoxConfigEntity> response) {
				if (response.getData() != null) {
					noxConfig = response.getData();
					cacheConfig();
				}
				if (listener != null) listener.finish(response);
			}
		});
	}

	/**
	 * The user centre and find-password read the config from ContextCache "CACHE_KEY_CONFIG",
	 * which is kept per logged-in user; before anyone has a uid there is no cache to put it in
	 * and they fall back on getNoxConfig().
	 */
	public void cacheConfig() {
		KSUserEntity user = getUser();
		if (user == null || user.getUid() == null) {
			return;
		}
		ContextCache.getInstance().putObject("CACHE_KEY_CONFIG", noxConfig);
	}

	public NoxConfigEntity getNoxConfig() {
		return noxConfig;
	}
}
