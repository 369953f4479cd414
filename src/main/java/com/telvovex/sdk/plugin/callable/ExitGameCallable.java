/*
 * Calls the life plugin's exit. Its answer carries the client app entity and is converted into an
 * export event typed as the exported app entity, then given to the listener. Nothing is sent when
 * the listener is null.
 */
package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.export.entity.KSAppEntity;
import com.telvovex.sdk.export.listener.OnExitListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.telvovex.sdk.user.callback.ExitGameCallback;

/**
 * The exit dialog through the life plugin; the listener gets 0 when the player confirmed.
 */
public class ExitGameCallable {

	private final NoxPayContext context;
	private final OnExitListener listener;

	public ExitGameCallable(NoxPayContext context, OnExitListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void run() {
		context.getLifePlugin().exit(new ExitGameCallback() {
			@Override
			public void finish(ApiResponse<com.nox.client.entity.KSAppEntity> response) {
				if (listener != null) {
					listener.finish(PluginUtils.copyNoxEventToExport(response, KSAppEntity.class));
				}
			}
		});
	}
}
