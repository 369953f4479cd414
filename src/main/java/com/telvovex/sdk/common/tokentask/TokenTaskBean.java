/*
 * Pairs a task with its request entity and callback so the call can be stored and started later on
 * the shared pool.
 */
package com.telvovex.sdk.common.tokentask;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSBaseEntity;

public class TokenTaskBean<T extends KSBaseEntity, V extends KSBaseEntity> {

	private T bean;
	private ResponseCallback<V> callback;
	private BaseNoxTask<T, V> task;

	public TokenTaskBean(BaseNoxTask<T, V> task, T bean, ResponseCallback<V> callback) {
		this.task = task;
		this.bean = bean;
		this.callback = callback;
	}

	public void execute() {
		// Does nothing unless both task and callback are set. A null bean still runs, leaving the
		// envelope without a content body.
		if (task != null && callback != null) {
			task.registerCallback(callback);
			final EntityHolder holder = new EntityHolder();
			holder.setEntity(bean);
			Logger.log("TokenTaskBean", " run task " + task.getName() + " " + task.getCreateMethod());
			// Runs on BaseNoxTask's shared cached pool.
			task.executeOnExecutor(BaseNoxTask.getThreadPool(), new EntityHolder[]{holder});
		}
	}
}
