/*
 * Copies the exported point log into the client entity, sets its log type and sends it through the
 * game-log plugin. Both plugin outcomes end in answer: success with code 0, failure with the
 * plugin's code and message. The listener gets an export event whose object is the caller's
 * original exported entity, not the copy.
 */
package com.telvovex.sdk.plugin.callable;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.export.entity.KSPointLogEntity;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnLogEndListener;
import com.telvovex.sdk.log.callback.PointLogListener;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.utils.PluginUtils;

/**
 * Sends one point log of the given log type through the game-log plugin; the listener gets 0
 * when the log server took it.
 */
public class LogCallable {

	private final NoxPayContext context;
	private final KSPointLogEntity.NoxLogType type;
	private final KSPointLogEntity entity;
	private final OnLogEndListener listener;

	public LogCallable(NoxPayContext context, KSPointLogEntity.NoxLogType type, KSPointLogEntity entity,
			OnLogEndListener listener) {
		this.context = context;
		this.type = type;
		this.entity = entity;
		this.listener = listener;
	}

	public void run() {
		com.nox.client.entity.KSPointLogEntity log =
				PluginUtils.copyNoxEntity(entity, com.nox.client.entity.KSPointLogEntity.class);
		// With a null type, the copy keeps the log type copyNoxEntity gave it. valueOf by name
		// needs each exported type name to exist in the client enum, otherwise it throws
		// IllegalArgumentException.
		if (type != null) {
			log.setLogType(com.nox.client.entity.KSPointLogEntity.NoxLogType.valueOf(type.name()));
		}
		context.getGameLogPlugin().log(log, new PointLogListener() {
			@Override
			public void onSuccess(PagedResponse<com.nox.client.entity.KSPointLogEntity> response) {
				answer(new ApiResponse<com.nox.client.entity.KSPointLogEntity>(0));
			}

			@Override
			public void onFailure(PagedResponse<com.nox.client.entity.KSPointLogEntity> response) {
				answer(new ApiResponse<com.nox.client.entity.KSPointLogEntity>(response.getCode(), response.getMessage()));
			}
		});
	}

	private void answer(ApiResponse<com.nox.client.entity.KSPointLogEntity> response) {
		if (listener != null) {
			NoxEvent<KSPointLogEntity> event = PluginUtils.copyNoxEventToExport(response, KSPointLogEntity.class);
			// This overwrites the object copied from the response with the caller's own entity.
			event.setObject(entity);
			listener.finish(event);
		}
	}
}
