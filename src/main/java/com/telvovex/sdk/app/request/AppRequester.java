package com.telvovex.sdk.app.request;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSThirdAppEntity;

/**
 * Sends the app init (the app is known to the platform and enabled) and the third-party app
 * query. Both run before anyone is logged in, so they go unencrypted.
 */
public class AppRequester {

	private final BaseContext context;

	public AppRequester(BaseContext context) {
		this.context = context;
	}

	public void request(KSAppEntity app, ResponseCallback<KSAppEntity> callback) {
		AppInitTask task = new AppInitTask(context, "POST:https://pay.service.example/ws/app/init");
		task.disableEncrypt();
		task.registerCallback(callback);
		EntityHolder holder = new EntityHolder();
		holder.setEntity(app);
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	/**
	 * The host is the one the caller was given for the third-party platform; the path is the
	 * platform's app query.
	 */
	public void request(KSThirdAppEntity app, String host, ResponseCallback<KSThirdAppEntity> callback) {
		ThirdAppTask task = new ThirdAppTask(context, "POST:" + host + "/ws/app/third");
		task.disableEncrypt();
		task.registerCallback(callback);
		EntityHolder holder = new EntityHolder();
		holder.setEntity(app);
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	static class AppInitTask extends BaseNoxTask<KSAppEntity, KSAppEntity> {
		AppInitTask(BaseContext context, String url) {
			super(context, url);
		}
	}

	static class ThirdAppTask extends BaseNoxTask<KSThirdAppEntity, KSThirdAppEntity> {
		ThirdAppTask(BaseContext context, String url) {
			super(context, url);
		}
	}
}
