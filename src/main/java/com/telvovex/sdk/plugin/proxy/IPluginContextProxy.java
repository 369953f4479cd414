package com.telvovex.sdk.plugin.proxy;

import com.telvovex.sdk.noxpay.NoxPayContext;

/**
 * What a plugin reaches the SDK through: the current pay context, taken when initProxy runs.
 */
public interface IPluginContextProxy {

	void initProxy();

	NoxPayContext getContext();
}
