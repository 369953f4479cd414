package com.telvovex.sdk.common;

import android.content.Context;
import android.os.Handler;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.nox.client.entity.KSAppEntity;

/**
 * Base of the workers that run one area's requests for a context (the session): it keeps the
 * session, the Android context, the app, the session's handler and the loggers, and answers the
 * caller's callbacks. Each area names the session field its own way (session, userSession,
 * dataContext) and the Android context (context, hostContext); they hold the same objects.
 */
public abstract class EntityTask<C extends BaseContext> {

	protected C session;
	protected C userSession;
	protected C dataContext;
	protected Context context;
	protected Context hostContext;
	protected KSAppEntity appEntity;
	protected Handler handler;
	protected int resultCode;

	protected PointLogBuilder pointLogger;
	protected SensorsTracker reporter;
	protected SensorsTracker analytics;
	protected LogReporter actionReporter;
	protected LogReporter eventReporter;

	public EntityTask(C session, Context context, KSAppEntity appEntity) {
		this.session = session;
		this.userSession = session;
		this.dataContext = session;
		this.context = context;
		this.hostContext = context;
		this.appEntity = appEntity;
		this.handler = session.getHandler();
		this.pointLogger = PointLogBuilder.getInstance(session);
		this.reporter = SensorsTracker.getInstance(context);
		this.analytics = reporter;
		this.actionReporter = LogReporter.getInstance(session);
		this.eventReporter = actionReporter;
	}

	public KSAppEntity getAppEntity() {
		return appEntity;
	}

	public KSAppEntity getEntity() {
		return appEntity;
	}

	public C getSession() {
		return session;
	}

	/** Answers the callback through the session (main thread; a null callback is skipped). */
	@SuppressWarnings("rawtypes")
	public void postResult(ApiCallback callback, ApiResponse response) {
		session.finishCallback(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void notifyResult(ApiCallback callback, ApiResponse response) {
		postResult(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void deliverResult(ApiCallback callback, ApiResponse response) {
		postResult(callback, response);
	}

	@SuppressWarnings("rawtypes")
	public void deliver(ApiCallback callback, ApiResponse response) {
		postResult(callback, response);
	}
}
