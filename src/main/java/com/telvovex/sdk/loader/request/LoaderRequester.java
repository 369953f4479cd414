package com.telvovex.sdk.loader.request;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSLoaderEntity;

/**
 * Asks the server for the current loader (the pay assets package): version, md5, download URL
 * and when it is to be loaded. Unencrypted, as it may run before login.
 */
public class LoaderRequester {

	private final BaseContext context;

	public LoaderRequester(BaseContext context) {
		this.context = context;
	}

	public void request(ResponseCallback<KSLoaderEntity> callback) {
		LoaderTask task = new LoaderTask(context);
		task.disableEncrypt();
		task.registerCallback(callback);
		EntityHolder holder = new EntityHolder();
		holder.setEntity(new KSLoaderEntity());
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	static class LoaderTask extends BaseNoxTask<KSLoaderEntity, KSLoaderEntity> {
		LoaderTask(BaseContext context) {
			super(context, "POST:https://pay.service.example/ws/app/loader");
		}
	}
}
