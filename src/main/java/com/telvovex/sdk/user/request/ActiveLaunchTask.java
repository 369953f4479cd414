/*
 * Reports app launches and fetches login launch info as KSAppActiveLaunchEntity requests, with
 * encryption switched off by both factories. Plain replies are parsed here into a PagedResponse: a
 * transport error keeps its code, an unreadable body becomes code 4, and otherwise the items come
 * from the inner content body and the code from the server's error number.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.CreateMethods;
import com.nox.client.entity.KSAppActiveLaunchEntity;
import com.nox.client.entity.KSResponseResult;

public class ActiveLaunchTask extends BaseNoxTask<KSAppActiveLaunchEntity, KSAppActiveLaunchEntity> {

    /**
     * Only a false flag changes the inherited encryption setting; true leaves it as the base class
     * set it.
     */
    public ActiveLaunchTask(BaseContext context, String name, boolean enableEncrypt) {
        super(context, name);
        if (!enableEncrypt) {
            this.disableEncrypt();
        }
    }

    public static ActiveLaunchTask createActiveLaunchTask(BaseContext context) {
        ActiveLaunchTask task = new ActiveLaunchTask(context, "POST:https://pay.vendor.example/ws/active/launch",false);//不加密数据
        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }

    public static ActiveLaunchTask createLoginLaunchInfoTask(BaseContext context) {
        ActiveLaunchTask task = new ActiveLaunchTask(context, "POST:https://pay.vendor.example/ws/active/login/launch/info",false);//不加密数据
        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }

    @Override
    protected PagedResponse<KSAppActiveLaunchEntity> taskResultToNoxResult(TaskResult taskResult) {
        // Encrypted tasks use the inherited parsing, and only plain tasks take the path below.
        if(doEncrypt) {
            return super.taskResultToNoxResult(taskResult);
        }

        PagedResponse<KSAppActiveLaunchEntity> result = new PagedResponse<>();

        // A missing result is reported as the generic failure code 1, the same code BaseUserTask
        // sets when parsing throws.
        if (taskResult == null) {
            result.setCode(1);
            return result;
        }

        if (taskResult.getCode() != 0) {
            result.setCode(taskResult.getCode());
            return result;
        }

        KSResponseResult responseContent = taskResult.parseContent(KSResponseResult.class);

        if (responseContent == null) {
            // A body that does not parse to KSResponseResult gets code 4 and a fixed message
            // asking the user to try again later.
            result.setCode(4);
            result.setMessage("服务器繁忙，请稍后再试！");
            return result;
        }
        String contentBody = responseContent.getContentBody();
        // Items are parsed from the inner content body using this task's type. The server error
        // number goes through toSDKStatus even when it reports a failure, so items and an error
        // code can come back together.
        result.parseItems(contentBody, this.getType());
        result.setCode(toSDKStatus(responseContent.getErrNum()));
        result.setMessage(responseContent.getMessage());
        return result;
    }
}
