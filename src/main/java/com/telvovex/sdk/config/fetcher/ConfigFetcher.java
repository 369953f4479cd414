package com.telvovex.sdk.config.fetcher;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.config.product.AppProTask;
import com.nox.client.entity.KSAppProEntity;

/**
 * Asks the app/pro service for the app's config under the given key (path postfix). It runs at
 * init, before anyone is logged in, so the request goes unencrypted.
 */
public class ConfigFetcher {

	private final BaseContext context;

	public ConfigFetcher(BaseContext context) {
		this.context = context;
	}

	public void fetchConfig(String key, ResponseCallback<KSAppProEntity> callback) {
		AppProTask task = AppProTask.create(context, key);
		task.disableEncrypt();
		task.registerCallback(callback);
		EntityHolder holder = new EntityHolder();
		holder.setEntity(context.getAppEntity());
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}
}
