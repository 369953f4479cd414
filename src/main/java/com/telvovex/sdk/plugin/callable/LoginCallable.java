package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.export.entity.KSUserEntity;
import com.telvovex.sdk.export.listener.OnLoginListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.telvovex.sdk.user.callback.LoginCallback;

/**
 * Login through the user plugin, with the game's credentials when it gave some. UserContext runs
 * it with the callback that answers the game's listener.
 */
public class LoginCallable {

	private final NoxPayContext context;
	private final KSUserEntity user;
	private final OnLoginListener listener;

	public LoginCallable(NoxPayContext context, OnLoginListener listener) {
		this(context, null, listener);
	}

	public LoginCallable(NoxPayContext context, KSUserEntity user, OnLoginListener listener) {
		this.context = context;
		this.user = user;
		this.listener = listener;
	}

	public void run(LoginCallback callback) {
		context.getUserPlugin().login(
				PluginUtils.copyNoxEntity(user, com.nox.client.entity.KSUserEntity.class), callback);
	}

	public OnLoginListener getListener() {
		return listener;
	}
}
