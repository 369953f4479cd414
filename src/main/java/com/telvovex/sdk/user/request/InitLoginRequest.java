/*
 * Builds the initLogin request. The factory binds the task to the POST initLogin heartbeat
 * endpoint and sets its create method. makeRequestParams sends the held KSUserCheckEntity
 * serialized to JSON by JsonUtils, and response handling is left entirely to BaseNoxTask.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.CreateMethods;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSUserCheckEntity;

public class InitLoginRequest extends
        BaseNoxTask<KSUserCheckEntity, KSUserCheckEntity> {

    public InitLoginRequest(BaseContext baseContext, String url) {
        super(baseContext, url);
    }

    public static InitLoginRequest createInitLoginRequest(
            BaseContext baseContext) {

        InitLoginRequest task = new InitLoginRequest(baseContext,
                "POST:https://pay.sdk-vendor.example/ws/heartbeat/initLogin");
        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }

    @Override
    protected String makeRequestParams(EntityHolder entityContainer) {
        // The holder must carry a KSUserCheckEntity, or this cast throws ClassCastException.
        KSUserCheckEntity entity = (KSUserCheckEntity) entityContainer.getEntity();
        return JsonUtils.toJson(entity);
    }
}
