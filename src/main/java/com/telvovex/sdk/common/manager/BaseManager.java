package com.telvovex.sdk.common.manager;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSBaseEntity;

/**
 * Runs request tasks for a session. Subclasses decide how a task is run (directly, or queued
 * while the session's tokens are being refreshed).
 */
public abstract class BaseManager {

	public abstract <T extends KSBaseEntity, V extends KSBaseEntity> void execute(BaseNoxTask<T, V> task, T param,
			ResponseCallback<V> callback);

	/** Online reports go through the same path as any other task. */
	public <T extends KSBaseEntity, V extends KSBaseEntity> void sendHeartBeat(BaseNoxTask<T, V> task, T param,
			ResponseCallback<V> callback) {
		execute(task, param, callback);
	}
}
