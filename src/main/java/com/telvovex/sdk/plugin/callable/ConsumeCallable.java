package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.entity.KSUserRoleEntity;
import com.telvovex.sdk.export.listener.OnConsumeListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.plugin.utils.PluginUtils;

/**
 * Consume with the role the game is playing, through the payment plugin. UserContext runs it
 * once a user is logged in, with the callback that answers the game's listener.
 */
public class ConsumeCallable {

	private final NoxPayContext context;
	private final KSConsumeEntity consume;
	private final KSUserRoleEntity role;
	private final OnConsumeListener listener;

	public ConsumeCallable(NoxPayContext context, KSConsumeEntity consume, KSUserRoleEntity role,
			OnConsumeListener listener) {
		this.context = context;
		this.consume = consume;
		this.role = role;
		this.listener = listener;
	}

	public void run(ConsumeFinishCallback callback) {
		context.getPaymentPlugin().consume(
				PluginUtils.copyNoxEntity(consume, com.nox.client.entity.KSConsumeEntity.class),
				PluginUtils.copyNoxEntity(role, com.nox.client.entity.KSUserRoleEntity.class),
				callback);
	}

	public OnConsumeListener getListener() {
		return listener;
	}
}
