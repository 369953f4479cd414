package com.telvovex.sdk;

import android.content.Context;

import com.telvovex.sdk.app.callback.AppCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.plugin.callable.ConsumeCallable;
import com.telvovex.sdk.plugin.callable.ConsumeOlderCallable;
import com.telvovex.sdk.plugin.callable.LoginCallable;
import com.telvovex.sdk.plugin.callable.SwitchAccountCallable;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * Runs the platform's calls that need the SDK's state: init (which marks the platform 1005 once
 * it succeeds), login, account switch, and consume (which logs the player in first when no one is
 * logged in).
 */
public class UserContext {

	private final ConcreteNoxSDKPlatform platform;
	private final NoxPayContext noxContext;

	public UserContext(ConcreteNoxSDKPlatform platform, NoxPayContext noxContext) {
		this.platform = platform;
		this.noxContext = noxContext;
	}

	/**
	 * App init, login check, merchant init and upgrade check; callback gets 1005 or 1006.
	 */
	public void init(Context context, final AppCallback callback) {
		noxContext.initApp(noxContext.getAppEntity(), new AppCallback() {
			@Override
			public void finish(ApiResponse<KSAppEntity> response) {
				if (response.getCode() == ErrorCodes.INIT_SUCCESS) {
					platform.setStatus(ErrorCodes.INIT_SUCCESS);
				}
				callback.finish(response);
			}
		});
	}

	public void run(LoginCallable callable, LoginCallback callback) {
		callable.run(callback);
	}

	public void runSwitch(SwitchAccountCallable callable, LoginCallback callback) {
		callable.run(callback);
	}

	public void run(final ConsumeCallable callable, final ConsumeFinishCallback callback) {
		if (hasUser()) {
			callable.run(callback);
			return;
		}
		login(new Runnable() {
			@Override
			public void run() {
				callable.run(callback);
			}
		}, callback);
	}

	public void run(final ConsumeOlderCallable callable, final ConsumeFinishCallback callback) {
		if (hasUser()) {
			callable.run(callback);
			return;
		}
		login(new Runnable() {
			@Override
			public void run() {
				callable.run(callback);
			}
		}, callback);
	}

	/** A user holding an access token is logged in. */
	private boolean hasUser() {
		KSUserEntity user = noxContext.getUserContext().getUser();
		return user != null && user.getAccessToken() != null && !"".equals(user.getAccessToken());
	}

	/**
	 * Logs in through the user plugin, then runs next; a failed login ends the consume with the
	 * login's code and message.
	 */
	private void login(final Runnable next, final ConsumeFinishCallback callback) {
		noxContext.getUserPlugin().login(null, new LoginCallback() {
			@Override
			public void finish(ApiResponse<KSUserEntity> response) {
				if (response.getCode() == 0) {
					next.run();
				} else {
					callback.finish(new ApiResponse<KSConsumeEntity>(response.getCode(), response.getMessage()));
				}
			}
		});
	}
}
