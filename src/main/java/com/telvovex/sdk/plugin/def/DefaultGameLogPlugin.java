/*
 * Forwards each point log, together with its listener, to trackPointLog on the context that the
 * proxy returns.
 */
package com.telvovex.sdk.plugin.def;

import com.telvovex.sdk.log.callback.PointLogListener;
import com.telvovex.sdk.plugin.common.log.IGameLogPlugin;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.nox.client.entity.KSPointLogEntity;

/**
 * Sends the game's point logs to the platform's log server.
 */
public class DefaultGameLogPlugin implements IGameLogPlugin {

	private IPluginContextProxy proxy;

	@Override
	public void setContextProxy(IPluginContextProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void log(KSPointLogEntity pointLog, PointLogListener listener) {
		// setContextProxy must be called before log, because proxy is set nowhere else.
		proxy.getContext().trackPointLog(pointLog, listener);
	}
}
