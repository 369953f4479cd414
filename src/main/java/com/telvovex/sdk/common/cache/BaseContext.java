package com.telvovex.sdk.common.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserRoleEntity;

import org.json.JSONObject;

/**
 * Base of the SDK's contexts. The top context (no parent) holds the app, the signed-in user and the
 * current role; every context under it reads and writes those same objects, so a login made by one
 * context reaches the tasks built on any other.
 */
public abstract class BaseContext {

	protected KSAppEntity appEntity;
	protected Context context;
	protected Handler handler;
	protected Object loader;
	protected KSUserEntity userInfo;
	protected KSUserRoleEntity userRole;
	protected JSONObject extras;
	/** Code of the last failure a context recorded, answered with its callback. */
	protected int errorCode;
	protected PointLogBuilder actionLogger;
	protected PointLogBuilder pointLogBuilder;
	protected LogReporter eventTracker;
	protected SensorsTracker sensorsTracker;

	private final BaseContext parent;

	public BaseContext(BaseContext parent, Context context) {
		this(parent, context, parent != null ? parent.getAppEntity() : null);
	}

	public BaseContext(BaseContext parent, Context context, KSAppEntity appEntity) {
		this.parent = parent;
		this.context = context;
		this.appEntity = appEntity;
		if (parent == null) {
			this.userInfo = new KSUserEntity();
		}
		this.handler = new ContextHandler();
		this.actionLogger = PointLogBuilder.getInstance(this);
		this.pointLogBuilder = actionLogger;
		this.eventTracker = LogReporter.getInstance(this);
		this.sensorsTracker = SensorsTracker.getInstance(context);
	}

	/** Answers messages sent to a context: 301 = a request could not be encrypted/decrypted. */
	private static class ContextHandler extends Handler {
		ContextHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 301) {
				Logger.error("BaseContext", "crypto failure: " + msg.obj);
			}
		}
	}

	private BaseContext root() {
		BaseContext c = this;
		while (c.parent != null) {
			c = c.parent;
		}
		return c;
	}

	public BaseContext getParent() {
		return parent;
	}

	// ---- android contexts ----

	public Context getContext() {
		return context;
	}

	/** The Context this context was created with (the game's Activity for the SDK contexts). */
	public Context getHostContext() {
		return context;
	}

	public Context getAppContext() {
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	public Handler getHandler() {
		return handler;
	}

	// ---- app ----

	public KSAppEntity getAppEntity() {
		return appEntity;
	}

	public KSAppEntity getAppConfig() {
		return appEntity;
	}

	public KSAppEntity getConfig() {
		return appEntity;
	}

	public KSAppEntity getEntity() {
		return appEntity;
	}

	// ---- user and role: one per context tree, kept on the top context ----

	public KSUserEntity getUser() {
		return root().userInfo;
	}

	public void setUser(KSUserEntity user) {
		root().userInfo = user;
	}

	public KSUserEntity getUserEntity() {
		return getUser();
	}

	public KSUserRoleEntity getUserRole() {
		return root().userRole;
	}

	public void setRole(KSUserRoleEntity role) {
		root().userRole = role;
	}

	// ---- storage and properties ----

	/** One database file per app, the same on every context. */
	public String getDatabaseName() {
		KSAppEntity app = root().appEntity;
		return "nox_sdk_" + (app != null ? app.getAppId() : "default") + ".db";
	}

	/** The app's manifest meta-data as JSON (e.g. "hd_package"). */
	public JSONObject getProperties() {
		JSONObject props = new JSONObject();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				for (String key : meta.keySet()) {
					props.put(key, String.valueOf(meta.get(key)));
				}
			}
		} catch (Exception e) {
			Logger.warn("BaseContext", "no meta-data: " + e.getMessage());
		}
		return props;
	}

	/** Extra values the game handed over with init; null when none. */
	public JSONObject getExtras() {
		return root().extras;
	}

	public void setExtras(JSONObject extras) {
		root().extras = extras;
	}

	// ---- answering callbacks (one helper, the names the areas call it by) ----

	/** Hands the response to the callback on the main thread; a null callback is skipped. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void finishCallback(final ApiCallback callback, final ApiResponse response) {
		if (callback == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.finish(response);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.finish(response);
				}
			});
		}
	}

	@SuppressWarnings("rawtypes")
	public void dispatchResult(ApiCallback callback, ApiResponse response) {
		finishCallback(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void notifyResult(ApiCallback callback, ApiResponse response) {
		finishCallback(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void deliverResult(ApiCallback callback, ApiResponse response) {
		finishCallback(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void deliver(ApiCallback callback, ApiResponse response) {
		finishCallback(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void postResult(ApiCallback callback, ApiResponse response) {
		finishCallback(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void notifyCallback(ApiCallback callback, ApiResponse response) {
		finishCallback(callback, response);
	}
}
