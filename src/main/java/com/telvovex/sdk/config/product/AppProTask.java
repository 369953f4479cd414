/*
 * Builds a POST task for the app/pro endpoint with the caller's postfix appended to the path, and
 * turns its raw TaskResult into a PagedResponse holding at most one KSAppProEntity. A nonzero
 * transport code is passed through as is. An envelope that cannot be parsed becomes BAD_RESPONSE.
 * Otherwise the envelope's content body is parsed with getType(), and status and message come from
 * the envelope.
 */
package com.telvovex.sdk.config.product;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.JsonUtils;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSAppProEntity;
import com.nox.client.entity.KSResponseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求 app/pro 接口并将返回内容解析为 KSAppProEntity
 */
public class AppProTask extends BaseNoxTask<KSAppEntity, KSAppProEntity> {
    public AppProTask(BaseContext ksContext, String postfix) {
        super(ksContext, "POST:https://pay.service.example/ws/app/pro/" + postfix);
    }

    public static AppProTask create(BaseContext ksContext, String postfix) {
        return new AppProTask(ksContext, postfix);
    }

    @Override
    protected PagedResponse<KSAppProEntity> taskResultToNoxResult(TaskResult taskResult) {
        PagedResponse<KSAppProEntity> response = new PagedResponse<KSAppProEntity>();

        // A nonzero transport code ends here with only the status set, and no message or items.
        if (taskResult.getCode() != 0) {
            response.setStatus(taskResult.getCode());
            return response;
        }

        KSResponseResult result = taskResult.parseContent(KSResponseResult.class);

        if (result == null) {
            response.setStatus(ErrorCodes.BAD_RESPONSE);
            response.setMessage("服务器繁忙，请稍后再试！");
            return response;
        }

        String contentBody = result.getContentBody();

        // If the body fails to parse, the exception is swallowed and items stay unset. Status and
        // message below still come from the envelope, so a success status can arrive with no
        // items.
        try {
            KSAppProEntity appProEntity = (KSAppProEntity) JsonUtils.fromJson(contentBody, getType());
            List<KSAppProEntity> appProEntityList = new ArrayList<>();
            appProEntityList.add(appProEntity);
            response.setItems(appProEntityList);
        } catch (Exception ignored) {

        }
        response.setStatus(toSDKStatus(result.getErrNum()));
        response.setMessage(result.getMessage());
        return response;
    }
}
