package com.telvovex.sdk.plugin.common.payment;

import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserRoleEntity;

/**
 * Consume (purchase) for a logged-in user.
 */
public interface IPaymentPlugin {

	void setContextProxy(IPluginContextProxy proxy);

	/** role is null when the game gave none. */
	void consume(KSConsumeEntity consume, KSUserRoleEntity role, ConsumeFinishCallback callback);
}
