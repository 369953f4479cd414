/*
 * Copies the exported role into the client role entity and passes it to the life plugin's
 * createRole. The plugin's answer is copied back into an export event typed as the exported role
 * and handed to the listener. When there is no listener, the answer is dropped.
 */
package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;
import com.telvovex.sdk.export.listener.OnCreateRoleListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.telvovex.sdk.user.callback.CreateRoleCallback;

/**
 * A created role becomes the current role (life plugin) and is logged; the listener gets 0.
 */
public class CreateRoleCallable {

	private final NoxPayContext context;
	private final KSUserRoleEntity role;
	private final OnCreateRoleListener listener;

	public CreateRoleCallable(NoxPayContext context, KSUserRoleEntity role, OnCreateRoleListener listener) {
		this.context = context;
		this.role = role;
		this.listener = listener;
	}

	public void run() {
		context.getLifePlugin().createRole(
				PluginUtils.copyNoxEntity(role, com.nox.client.entity.KSUserRoleEntity.class),
				new CreateRoleCallback() {
					@Override
					public void finish(ApiResponse response) {
						// A null listener is allowed; the plugin is called either way.
						if (listener != null) {
							listener.finish(PluginUtils.copyNoxEventToExport(response, KSUserRoleEntity.class));
						}
					}
				});
	}
}
