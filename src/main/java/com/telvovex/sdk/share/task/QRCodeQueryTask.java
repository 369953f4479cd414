/*
 * Fetches QR code data for a package over GET and turns the reply into a paged response with one
 * item. makeRequestParams reads the "packetName" param of the request's KSCommonEntity into the
 * query string. taskResultToNoxResult maps the JSON body to an entity holding "qrCode", or to a
 * response that carries only an error code.
 */
package com.telvovex.sdk.share.task;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSCommonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QRCodeQueryTask extends BaseNoxTask<KSCommonEntity, KSCommonEntity> {

    public QRCodeQueryTask(BaseContext context) {
        super(context, "GET:https://app.sdkportal.example/games/qr");
    }

    /**
     * Expects the holder's entity to be a KSCommonEntity; for packetName "com.example.game" the
     * query is "from=sdk&packageName=com.example.game".
     */
    @Override
    protected String makeRequestParams(EntityHolder entity) {
        return "from=" + "sdk" + "&" + "packageName" + "=" + ((KSCommonEntity) entity.getEntity()).getParams("packetName");
    }

    @Override
    protected PagedResponse<KSCommonEntity> taskResultToNoxResult(TaskResult result) {
        PagedResponse<KSCommonEntity> commonPagedResponse = new PagedResponse<KSCommonEntity>();
        // A non-zero transport code is passed through unchanged, with no items.
        if (result.getCode() != 0) {
            commonPagedResponse.setCode(result.getCode());
            return commonPagedResponse;
        }
        try {
            JSONObject originObj = result.parseContent(JSONObject.class);
            if (originObj.has("error_code") && originObj.getInt("error_code") == 0) {
                KSCommonEntity entity = new KSCommonEntity();
                // With no "data" object this is null and the next line throws, which the catch
                // below turns into code 1.
                JSONObject jsonObject = originObj.optJSONObject("data");
                entity.setParams("qrCode", jsonObject.optString("qrCodeData"));
                commonPagedResponse.setCode(0);
                List<KSCommonEntity> list = new ArrayList<KSCommonEntity>();
                list.add(entity);
                commonPagedResponse.setItems(list);
                return commonPagedResponse;
            } else {
                // 1010: the server reported an error
                commonPagedResponse.setCode(1010);
            }
        } catch (Exception e) {
            // 1: the response could not be read
            commonPagedResponse.setCode(1);
            return commonPagedResponse;
        }
        return commonPagedResponse;
    }

}
