package com.telvovex.sdk.plugin.common.init;

import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.nox.client.entity.KSAppEntity;

/**
 * Merchant init, run once app init and the login check have passed.
 */
public interface IInitPlugin {

	void setContextProxy(IPluginContextProxy proxy);

	void init(KSAppEntity app, AppCallback callback);
}
