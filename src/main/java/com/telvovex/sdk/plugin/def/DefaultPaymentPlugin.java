package com.telvovex.sdk.plugin.def;

import android.app.Activity;

import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.callback.ConsumeFinishCallback;
import com.telvovex.sdk.plugin.common.payment.IPaymentPlugin;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.telvovex.sdk.core.ContextRegistry;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserRoleEntity;

/**
 * The platform's own pay: the payment context creates the order and opens the pay screen on the
 * game's Activity; the callback gets the settled order or the failure.
 */
public class DefaultPaymentPlugin implements IPaymentPlugin {

	private IPluginContextProxy proxy;

	@Override
	public void setContextProxy(IPluginContextProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void consume(KSConsumeEntity consume, KSUserRoleEntity role, ConsumeFinishCallback callback) {
		NoxPayContext context = proxy.getContext();
		if (role != null) {
			context.setRole(role);
		}
		PaymentContext payment = (PaymentContext) ContextRegistry.get("payment_context");
		payment.consume((Activity) context.getHostContext(), consume, callback);
	}
}
