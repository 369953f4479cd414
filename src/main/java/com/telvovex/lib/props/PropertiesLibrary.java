package com.telvovex.lib.props;

import android.content.Context;

import com.telvovex.lib.common.ApiResult;
import com.telvovex.lib.common.config.ClientConfig;
import com.telvovex.lib.common.listener.ResponseListener;
import com.telvovex.lib.common.task.ApiTask;
import com.telvovex.lib.common.task.model.TaskRequest;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.utils.AppUtils;

/**
 * Reports the app's properties (manifest meta-data as JSON) and the init extras to the server once
 * the app is initialised, through the lib's ApiTask. The answer only goes to the listener (logged
 * when there is none).
 */
public final class PropertiesLibrary {

	public static final String URL = "POST:https://pay.service.example/ws/app/properties";

	private PropertiesLibrary() {
	}

	/** The submit request: a KSCommonEntity with params "properties" and "extras". */
	public static class PropertiesTask extends ApiTask<KSCommonEntity, KSCommonEntity> {
		public PropertiesTask(ClientConfig config) {
			super(config, URL);
		}
	}

	public static void doSubmitProperties(Context context, String properties, String extras,
			ResponseListener<KSCommonEntity> listener) {
		BaseContext sdk = ContextRegistry.getContext();
		KSAppEntity app = sdk != null ? sdk.getAppEntity() : AppUtils.getAppInfo(context);
		KSUserEntity user = sdk != null ? sdk.getUser() : null;

		KSCommonEntity entity = new KSCommonEntity();
		entity.setParams("appId", app.getAppId());
		entity.setParams("properties", properties);
		entity.setParams("extras", extras);

		PropertiesTask task = new PropertiesTask(new ClientConfig(context, app, user));
		task.setListener(listener != null ? listener : new ResponseListener<KSCommonEntity>() {
			@Override
			public void onSuccess(ApiResult<KSCommonEntity> result) {
				Logger.debug("PropertiesLibrary", "properties submitted");
			}

			@Override
			public void onFailure(ApiResult<KSCommonEntity> result) {
				Logger.warn("PropertiesLibrary", "properties not submitted: " + result.getCode());
			}
		});
		task.executeOnExecutor(ApiTask.getExecutor(), (Object[]) new TaskRequest[]{new TaskRequest(entity)});
	}
}
