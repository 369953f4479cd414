package com.telvovex.sdk.plugin.proxy;

import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.core.ContextRegistry;

/**
 * Hands plugins the pay context registered as "nox_pay_context". init runs initProxy after it has
 * built a new pay context, so plugins always reach the current one.
 */
public class PluginContextProxy implements IPluginContextProxy {

	private NoxPayContext context;

	public PluginContextProxy() {
	}

	@Override
	public void initProxy() {
		context = (NoxPayContext) ContextRegistry.get("nox_pay_context");
	}

	@Override
	public NoxPayContext getContext() {
		return context;
	}
}
