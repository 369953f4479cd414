/*
 * Sends the force-upgrade request as a POST task and turns its raw result into a paged response
 * that holds at most one upgrade entity. create sets up a request with the shared creation method,
 * and with encryption and signature checks turned off. taskResultToNoxResult maps the result in
 * stages. A transport code comes first. Then comes the parsed response envelope, then the entity
 * in its content body. Each stage that fails returns early with its own status.
 */
package com.telvovex.sdk.upgrade.forceupgrade;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.utils.CreateMethods;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.entity.KSResponseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 强制升级
 */
public class ForceUpgradeRequest extends BaseNoxTask<KSAppForceUpgradeEntity, KSAppForceUpgradeEntity> {

    public ForceUpgradeRequest(BaseContext context) {
        // The HTTP method and the endpoint go to the base task together in one string, with the
        // method first and a colon between them.
        super(context, "POST:https://pay.sdk.example/ws/app/forceUpgrade/");
    }

    /**
     * Use this factory rather than the constructor, since only here are the creation method set
     * and encryption and signature checks switched off.
     */
    public static ForceUpgradeRequest create(BaseContext context) {
        ForceUpgradeRequest request = new ForceUpgradeRequest(context);
        request.setCreateMethod(CreateMethods.getCreateMethod());
        request.disableEncrypt();
        request.disableSignCheck();
        return request;
    }

    @Override
    protected PagedResponse<KSAppForceUpgradeEntity> taskResultToNoxResult(TaskResult taskResult) {
        PagedResponse<KSAppForceUpgradeEntity> noxResult = new PagedResponse<KSAppForceUpgradeEntity>();
        // A non-zero task code is passed through as the status, and no items or message are
        // set.
        if (taskResult.getCode() != 0) {
            noxResult.setStatus(taskResult.getCode());
            return noxResult;
        }
        // A null envelope means the content could not be read as a response. It is reported as
        // BAD_RESPONSE with a fixed user-facing message, and no server message is available.
        KSResponseResult response = taskResult.parseContent(KSResponseResult.class);
        if (response == null) {
            noxResult.setStatus(ErrorCodes.BAD_RESPONSE);
            noxResult.setMessage("服务器繁忙，请稍后再试！");
            return noxResult;
        }
        String contentBody = response.getContentBody();
        try {
            // The single entity is put in a one-element list, so that it fits the paged response
            // shape that callers read.
            KSAppForceUpgradeEntity entity = (KSAppForceUpgradeEntity) JsonUtils.fromJson(contentBody, getType());
            List<KSAppForceUpgradeEntity> items = new ArrayList<KSAppForceUpgradeEntity>();
            items.add(entity);
            noxResult.setItems(items);
        } catch (Exception e) {
            // content body could not be parsed; only the status is returned
        }

        // The status comes from the server's error number, converted by toSDKStatus.
        noxResult.setStatus(toSDKStatus(response.getErrNum()));
        // The server message is returned even when the content body failed to parse. A success
        // status can then come with no items.
        noxResult.setMessage(response.getMessage());
        return noxResult;
    }
}
