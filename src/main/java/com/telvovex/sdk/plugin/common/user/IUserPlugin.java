package com.telvovex.sdk.plugin.common.user;

import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * Login, account switch and logout.
 */
public interface IUserPlugin {

	void setContextProxy(IPluginContextProxy proxy);

	/** user is null for the game's plain login (saved session, auto-login or the login screen). */
	void login(KSUserEntity user, LoginCallback callback);

	void switchAccount(KSUserEntity user, LoginCallback callback);

	void logout(ActionReporter callback);
}
