package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.OnLoginListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.telvovex.sdk.user.callback.LoginCallback;

/**
 * Account switch through the user plugin: the current user leaves, then the given one (or the
 * login screen when none is given) logs in.
 */
public class SwitchAccountCallable {

	private final NoxPayContext context;
	private final KSUserEntity user;
	private final OnLoginListener listener;

	public SwitchAccountCallable(NoxPayContext context, KSUserEntity user, OnLoginListener listener) {
		this.context = context;
		this.user = user;
		this.listener = listener;
	}

	public void run(LoginCallback callback) {
		context.getUserPlugin().switchAccount(
				PluginUtils.copyNoxEntity(user, com.nox.client.entity.KSUserEntity.class), callback);
	}

	public OnLoginListener getListener() {
		return listener;
	}
}
