/*
 * POST task that serializes a log entity to JSON as its request data. Response parsing is left to
 * the base class, and the converted result is always an empty PagedResponse.
 */
package com.telvovex.sdk.log.task;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSLogEntity;

public class LogRequest extends BaseNoxTask<KSLogEntity, KSLogEntity>{
	
	public LogRequest(BaseContext c) {
		super(c, "POST:https://pay.example/ws/log/point");
	}
	
	@Override
	protected String makeRequestParams(EntityHolder entityHolder) {
		return JsonUtils.toJson(entityHolder.getEntity());
	}
	
	@Override
	protected TaskResult makeResponseParams(int code, String result) {
		return super.makeResponseParams(code, result);
	}

	@Override
	protected PagedResponse<KSLogEntity> taskResultToNoxResult(TaskResult result) {
		// Nothing is read from result, so callers receive no data from the response.
		return new PagedResponse<KSLogEntity>();
	}

}
