package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.export.entity.KSConsumeEntity;
import com.telvovex.sdk.export.listener.OnConsumeListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.plugin.utils.PluginUtils;

/**
 * Consume without a role (the older API), through the payment plugin; the role last entered
 * stays as it is.
 */
public class ConsumeOlderCallable {

	private final NoxPayContext context;
	private final KSConsumeEntity consume;
	private final OnConsumeListener listener;

	public ConsumeOlderCallable(NoxPayContext context, KSConsumeEntity consume, OnConsumeListener listener) {
		this.context = context;
		this.consume = consume;
		this.listener = listener;
	}

	public void run(ConsumeFinishCallback callback) {
		context.getPaymentPlugin().consume(
				PluginUtils.copyNoxEntity(consume, com.nox.client.entity.KSConsumeEntity.class), null, callback);
	}

	public OnConsumeListener getListener() {
		return listener;
	}
}
