/*
 * The log callable calls into this contract: log takes the client point log and answers through
 * the listener's onSuccess or onFailure.
 */
package com.telvovex.sdk.plugin.common.log;

import com.telvovex.sdk.log.callback.PointLogListener;
import com.telvovex.sdk.plugin.proxy.IPluginContextProxy;
import com.nox.client.entity.KSPointLogEntity;

/**
 * Sends the game's point logs.
 */
public interface IGameLogPlugin {

	void setContextProxy(IPluginContextProxy proxy);

	void log(KSPointLogEntity pointLog, PointLogListener listener);
}
