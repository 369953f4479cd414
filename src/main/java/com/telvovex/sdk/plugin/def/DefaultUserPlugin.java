package com.telvovex.sdk.plugin.def;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.plugin.common.user.IUserPlugin;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.nox.client.entity.KSUserEntity;

/**
 * The platform's own accounts, through the user context (UserManager).
 */
public class DefaultUserPlugin implements IUserPlugin {

	private IPluginContextProxy proxy;

	@Override
	public void setContextProxy(IPluginContextProxy proxy) {
		this.proxy = proxy;
	}

	private UserManager user() {
		return proxy.getContext().getUserContext();
	}

	/**
	 * Without credentials the saved session is resumed, else auto-login or the login screen runs;
	 * with credentials the user logs in with them, through the same after-login steps as the
	 * screen (online report, launch notices, switch listener).
	 */
	@Override
	public void login(KSUserEntity user, LoginCallback callback) {
		if (user == null) {
			user().startAutoLogin(callback);
		} else {
			user().loginWithUser(user, user().wrapLoginCallback(callback));
		}
	}

	/**
	 * The current user is logged out and cleared first, so the login that follows can't resume
	 * the old session.
	 */
	@Override
	public void switchAccount(final KSUserEntity user, final LoginCallback callback) {
		user().logout(new ActionReporter() {
			@Override
			public void finish(ApiResponse<KSUserEntity> response) {
				user().clearUser(response);
				login(user, callback);
			}
		});
	}

	@Override
	public void logout(final ActionReporter callback) {
		user().logout(new ActionReporter() {
			@Override
			public void finish(ApiResponse<KSUserEntity> response) {
				user().clearUser(response);
				if (callback != null) callback.finish(response);
			}
		});
	}
}
