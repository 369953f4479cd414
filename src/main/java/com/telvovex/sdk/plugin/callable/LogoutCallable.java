/*
 * Calls the user plugin's logout. When a listener was given, the answer is converted from the
 * client user entity into an export event typed as the exported user entity. The plugin is looked
 * up from the context each time run is called.
 */
package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.export.listener.OnLogoutListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.telvovex.sdk.user.callback.ActionReporter;
import com.nox.client.entity.KSUserEntity;

/**
 * Logout through the user plugin; the game's listener gets the result.
 */
public class LogoutCallable {

	private final NoxPayContext context;
	private final OnLogoutListener listener;

	public LogoutCallable(NoxPayContext context, OnLogoutListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void run() {
		context.getUserPlugin().logout(new ActionReporter() {
			@Override
			public void finish(ApiResponse<KSUserEntity> response) {
				if (listener != null) {
					listener.finish(PluginUtils.copyNoxEventToExport(response,
							com.telvovex.sdk.export.entity.KSUserEntity.class));
				}
			}
		});
	}
}
