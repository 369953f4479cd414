package com.telvovex.sdk.plugin.def;

import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.config.listener.ConfigListener;
import com.telvovex.sdk.plugin.common.init.IInitPlugin;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.nox.client.entity.KSAppEntity;

/**
 * The platform's own merchant init: loads the app's config (pay channels, contacts...) into the
 * config context, then answers 1005 with the app. The config load always ends with a config,
 * the default one when the server has none.
 */
public class DefaultInitPlugin implements IInitPlugin {

	private IPluginContextProxy proxy;

	@Override
	public void setContextProxy(IPluginContextProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void init(final KSAppEntity app, final AppCallback callback) {
		ConfigContext config = (ConfigContext) ContextRegistry.get("config_context");
		config.loadConfig(app, new ConfigListener() {
			@Override
			public void finish(ApiResponse<NoxConfigEntity> response) {
				ApiResponse<KSAppEntity> res = new ApiResponse<KSAppEntity>(ErrorCodes.INIT_SUCCESS);
				res.setData(app);
				if (callback != null) callback.finish(res);
			}
		});
	}
}
