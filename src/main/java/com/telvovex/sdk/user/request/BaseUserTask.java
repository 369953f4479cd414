/*
 * Base for account tasks that turn a reply into a one-item PagedResponse of KSUserEntity. Replies
 * are JSON in one of two shapes. Replies with errNum take their user data only from the nested
 * transdata object. Replies without errNum have message_id remapped by the subclass through
 * mapStatusCode and their fields copied from the top level. Code 100501 counts as success next to
 * 0 and still carries the parsed user.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.nox.client.entity.KSUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseUserTask extends BaseNoxTask<KSUserEntity, KSUserEntity> {
    public BaseUserTask(BaseContext context, String name ){
        super(context, name);

    }

    @Override
    protected boolean isSuccess(PagedResponse<KSUserEntity> result) {
        // 100501 is accepted at every status check in this class, so callers testing isSuccess
        // treat it like 0.
        return result.getCode() == 0 || result.getCode() == 100501;
    }

    @Override
    protected PagedResponse<KSUserEntity> taskResultToNoxResult(TaskResult taskResult) {
        PagedResponse<KSUserEntity> result = new PagedResponse<KSUserEntity>();
        // A transport-level failure returns with its own code and no items.
        if (taskResult.getCode() != 0 && taskResult.getCode() != 100501) {
            result.setCode(taskResult.getCode());
            return result;
        }

        try {

            KSUserEntity user = new KSUserEntity();
            // If parseContent throws or gives null, the call to ret.has below fails and the catch
            // sets code 1.
            JSONObject ret = taskResult.parseContent(JSONObject.class);

            if(ret.has("errNum")){
                int errNum = ret.getInt("errNum");
                // 100501 keeps the transdata user, and 0 does too. Any other nonzero errNum
                // returns with errMsg and no items.
                if(errNum == 100501 ){
                    result.setCode(errNum);
                }else if(errNum!=0){
                    result.setCode(errNum);
                    result.setMessage(ret.optString("errMsg"));
                    return result;
                }else {
                    result.setCode(0);
                }

                parseTransData(ret,user);

            }else{
                // -1 marks a reply without message_id, and such a reply ends up with code 0 below.
                int message = -1;
                if(ret.has("message_id")){
                    // The field copying below runs only when message_id is absent or maps to
                    // 100501.
                    message = mapStatusCode(ret.getInt("message_id"));
                    if(message != 100501){
                        result.setCode(message);
                        result.setMessage(ret.optString("message_content"));
                        return result;
                    }else{
                        result.setCode(message);
                        parseTransData(ret,user);
                    }
                }

                if(message != 100501){
                    result.setCode(0);
                }
                if(ret.has("access_token")){
                    String accessToken = ret.optString("access_token");
                    // Both tokens read the same expires field, so a reply that holds both gives
                    // them equal lifetimes.
                    int accessTokenExpires = ret.optInt("expires");
                    user.setAccessToken(accessToken);
                    user.setAccessTokenExpires(accessTokenExpires);
                }

                if(ret.has("request_token")){
                    String requestToken = ret.optString("request_token");
                    int requestTokenExpires = ret.optInt("expires");
                    user.setRequestToken(requestToken);
                    user.setRequestTokenExpires(requestTokenExpires);
                }

                if(ret.has("publicKey")){
                    user.setPublicKey(ret.optString("publicKey"));
                }
                if(ret.has("phone")){
                    user.setTelephone(ret.optString("phone"));
                }

                if(ret.has("email")){
                    user.setEmail(ret.optString("email"));
                }
                if(ret.has("accountType")){
                    user.setUserType(ret.optInt("accountType"));
                }

                if(ret.has("uid")){
                    user.setUid(ret.optString("uid"));
                }                if(ret.has("loginName")){
                    user.setLoginName(ret.getString("loginName"));
                }


                if(ret.has("username")){
                    user.setUserName(ret.optString("username"));
                }
                // actualUsername is read after username and overwrites it when both are present.
                if(ret.has("actualUsername")){
                    user.setUserName(ret.optString("actualUsername"));
                }
                if(ret.has("name")){
                    user.setName(ret.optString("name"));
                }
                if(ret.has("nickName")){
                    user.setNickName(ret.getString("nickName"));
                }
                if(ret.has("birthday")){
                    user.setBirthday(ret.optString("birthday"));
                }
                if(ret.has("gender")){
                    user.setGender(ret.optString("gender"));
                }
                // Each status key overwrites the one before it. With isvalid and is_binded both
                // present, the status ends as "is_binded:" plus its value.
                if(ret.has("isvalid")){
                    user.setStatus("is_valid:" + ret.optString("isvalid"));
                }
                if(ret.has("is_success")){
                    user.setStatus("is_success:" + ret.optString("is_success"));
                }
                if(ret.has("is_modified")){
                    user.setStatus("is_modified:"+ret.optString("is_modified"));
                }

                if(ret.has("is_binded")){
                    user.setStatus("is_binded:"+ret.optString("is_binded"));
                }

            }

            // Each path that reaches here yields exactly one item, which may be an entity with no
            // fields set.
            List<KSUserEntity> records = new ArrayList<KSUserEntity>();
            records.add(user);
            result.setItems(records);
        } catch (Exception e) {
            // Any exception replaces the code with 1. When it happens before setItems, no items
            // are returned.
            result.setCode(1);
        }

        return result;
    }

    /**
     * Copies login data nested under transdata. Missing uid and access_token become null and
     * missing expires becomes 0; userName and password fall back to optString's empty string.
     */
    private void parseTransData(JSONObject ret,KSUserEntity user){
        JSONObject transData = ret.optJSONObject("transdata");
        if(transData != null){
            user.setUserName(transData.optString("userName"));
            user.setPassword(transData.optString("password"));
            user.setUid(transData.optString("uid",null));
            user.setAccessToken(transData.optString("access_token",null));
            user.setAccessTokenExpires(transData.optInt("expires",0));
        }
    }

    /**
     * By default the server's id is kept; subclasses override this to map ids onto SDK codes.
     */
    protected int mapStatusCode(int messageId) {
        return messageId;
    }

}
