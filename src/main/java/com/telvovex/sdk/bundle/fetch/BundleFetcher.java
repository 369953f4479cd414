/*
 * Sends one bundle-list request. An empty KSAppBundleEntity is placed in an EntityHolder, and a
 * BundleTask posts it to a fixed URL on BaseNoxTask's shared thread pool. The answer reaches the
 * registered callback.
 */
package com.telvovex.sdk.bundle.fetch;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSAppBundleEntity;

/**
 * Asks the server for the bundles (extra packages) of the app. Runs at init, unencrypted.
 */
public class BundleFetcher {

	private final BaseContext context;

	public BundleFetcher(BaseContext context) {
		this.context = context;
	}

	public void fetch(ResponseCallback<KSAppBundleEntity> callback) {
		BundleTask task = new BundleTask(context);
		// Both settings are applied before executeOnExecutor, so the task is fully set up before
		// it starts running.
		task.disableEncrypt();
		task.registerCallback(callback);
		// No field of the query is set here.
		KSAppBundleEntity query = new KSAppBundleEntity();
		EntityHolder holder = new EntityHolder();
		holder.setEntity(query);
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	static class BundleTask extends BaseNoxTask<KSAppBundleEntity, KSAppBundleEntity> {
		BundleTask(BaseContext context) {
			super(context, "POST:https://pay.service.example/ws/app/bundles");
		}
	}
}
