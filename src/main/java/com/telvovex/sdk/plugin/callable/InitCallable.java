/*
 * Keeps the client app entity and the callback, and on run passes both unchanged to the init
 * plugin, so the plugin answers the callback directly.
 */
package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.nox.client.entity.KSAppEntity;

/**
 * Merchant init through the init plugin.
 */
public class InitCallable {

	private final NoxPayContext context;
	private final KSAppEntity app;
	private final AppCallback callback;

	public InitCallable(NoxPayContext context, KSAppEntity app, AppCallback callback) {
		this.context = context;
		this.app = app;
		this.callback = callback;
	}

	public void run() {
		context.getInitPlugin().init(app, callback);
	}
}
