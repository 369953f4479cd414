/*
 * POST task that serializes a point log entity to JSON for the log endpoint. The response is
 * parsed by the base class's makeResponseParams, and the converted result is always an empty
 * PagedResponse.
 */
package com.telvovex.sdk.log.task;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSPointLogEntity;

/**
 * 日志请求任务
 */
public class PointLogRequest extends BaseNoxTask<KSPointLogEntity, KSPointLogEntity> {

    public PointLogRequest(BaseContext context) {
        super(context, "POST:http://logs.example/log/v2_0/sdkLog");
    }

    @Override
    protected String makeRequestParams(EntityHolder entityHolder) {
        // The whole entity held by entityHolder is serialized to JSON.
        return JsonUtils.toJson(entityHolder.getEntity());
    }

    @Override
    protected TaskResult makeResponseParams(int code, String result) {
        return super.makeResponseParams(code, result);
    }

    @Override
    protected PagedResponse<KSPointLogEntity> taskResultToNoxResult(TaskResult result) {
        // The task result is not read, so this gives back an empty response.
        return new PagedResponse<KSPointLogEntity>();
    }
    
}
