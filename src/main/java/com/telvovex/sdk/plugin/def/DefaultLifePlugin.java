/*
 * Acts as a thin forwarder holding no state beyond the proxy, so each call reads the pay context
 * or payment context as it is at that moment rather than one captured earlier.
 */
package com.telvovex.sdk.plugin.def;

import android.content.Intent;

import com.telvovex.sdk.common.result.ActivityResultHandler;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.plugin.common.life.ILifePlugin;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.user.callback.CreateRoleCallback;
import com.telvovex.sdk.user.callback.EnterGameCallback;
import com.telvovex.sdk.user.callback.ExitGameCallback;
import com.nox.client.entity.KSUserRoleEntity;

/**
 * Role, enter-game and exit go to the pay context; activity results go to the payment context's
 * result handler (pay channels that answer through an Activity).
 */
public class DefaultLifePlugin implements ILifePlugin {

	/**
	 * Set by setContextProxy; createRole, enterGame and exit dereference it, so it must be set
	 * before any of them runs.
	 */
	private IPluginContextProxy proxy;

	@Override
	public void setContextProxy(IPluginContextProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void createRole(KSUserRoleEntity role, CreateRoleCallback callback) {
		proxy.getContext().createRole(role, callback);
	}

	@Override
	public void enterGame(KSUserRoleEntity role, EnterGameCallback callback) {
		proxy.getContext().enterGame(role, callback);
	}

	@Override
	public void exit(ExitGameCallback callback) {
		proxy.getContext().exitGame(callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PaymentContext payment = (PaymentContext) ContextRegistry.get("payment_context");
		// Either lookup may come back empty: with no registered payment context or no handler in
		// it, the activity result is dropped without a call.
		ActivityResultHandler handler = payment != null ? payment.getResultHandler() : null;
		if (handler != null) handler.onActivityResult(requestCode, resultCode, data);
	}
}
