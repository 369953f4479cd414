/*
 * Builds the account request tasks: each static factory makes an AccessTokenTask, mostly as an
 * anonymous subclass, whose name is the HTTP verb, a colon and the endpoint, and records a create
 * method from CreateMethods. The subclasses override makeRequestParams to build a query string or
 * JSON body from the shared BaseContext, the device MAC and the entity passed in through
 * EntityHolder. Some also override mapStatusCode to turn server message ids into SDK codes. Reply
 * parsing is inherited from BaseUserTask.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.payment.core.security.cipher.PublicKeyCipher;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.utils.CreateMethods;
import com.telvovex.sdk.utils.DeviceUtils;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSBodyEntity;
import com.nox.client.entity.KSDeviceEntity;
import com.nox.client.entity.KSUserEntity;

import java.net.URLEncoder;

public class AccessTokenTask extends BaseUserTask {
    public AccessTokenTask(BaseContext context, String name) {
        super(context, name);
    }

    /**
     * Keeps the inherited request parameters and status mapping. channelSubUrl is appended
     * straight after the token path, so the caller must supply any leading slash: "/abc" gives a
     * name ending in "token/abc".
     */
    public static AccessTokenTask createChannelTokenTask(String channelSubUrl, BaseContext context) {
        AccessTokenTask task = new AccessTokenTask(context, "POST:https://pay.vendor.example/ws/channel/token" + channelSubUrl);

        // The create method is stored so that UserSessionManager.cloneTask can build a fresh copy
        // of this task by reflection after a token refresh.
        task.setCreateMethod(CreateMethods.getCreateMethod());

        return task;
    }

    public static AccessTokenTask createSuperSdkTask(final BaseContext context) {
        AccessTokenTask task = new AccessTokenTask(context, "GET:https://passport.vendor.example/sso/o2/accesstoken_super_sdk") {
            @Override
            protected String makeRequestParams(EntityHolder taskContext) {
                StringBuffer requestParams = new StringBuffer();
                try {

                    // A null entity sends only request_token and mac. Any exception while
                    // building, such as a cast failure or a missing context user, is caught below
                    // and returns whatever was appended before it.
                    KSUserEntity param = (KSUserEntity) taskContext.getEntity();

                    // These values are appended without URL encoding, unlike the user name and
                    // password in createAccessTokenTask.
                    requestParams.append("request_token=" + context.getUser().getRequestToken());
                    requestParams.append("&mac=" + DeviceUtils.getMac(context.getContext()));
                    if (param != null) {
                        requestParams.append("&sub_uuid=" + param.getSubUuid());
                        requestParams.append("&channel_code=" + param.getChannelCode());
                    }

                } catch (Exception e) {

                }
                return requestParams.toString();
            }

            @Override
            protected int mapStatusCode(int messageId) {
                // Message ids become SDK codes, and unknown ids pass through unchanged. For
                // example, 100301 returns 1115, which refreshAccessToken in UserSessionManager
                // reports as 1118.
                switch (messageId) {
                    case 0:
                        return 0;
                    case 100203:
                        return 1113;
                    case 100301:
                        return 1115;
                    case 100906:
                        return 1117;
                    default:
                        return messageId;
                }
            }
        };

        task.setCreateMethod(CreateMethods.getCreateMethod());

        return task;
    }

    public static AccessTokenTask createLoginInitTask(final UserManager userManager) {
        // Sends a JSON body instead of a query string. The app entity from userManager must be
        // non-null, because its channel number is read without a check; the device entity is built
        // from noxContext.getContext().
        AccessTokenTask task = new AccessTokenTask(userManager, "POST:https://pay.vendor.example/ws/account/login/init") {
            @Override
            protected String makeRequestParams(EntityHolder context) {

                KSDeviceEntity device = DeviceUtils.getDeviceEntity(noxContext.getContext());
                KSBodyEntity body = new KSBodyEntity();

                KSAppEntity app = userManager.getAppEntity();
                body.setApp(app);
                body.setDevice(device);
                // The version is a fixed literal sent in every body, together with the user
                // currently held by userManager.
                body.setVersion("4.7");
                body.setChannelNum(app.getChannelNum());
                body.setUser(userManager.getUser());
                return JsonUtils.toJson(body);

            }
        };
        // Encryption is turned off for this task only; the other factories keep the inherited
        // setting.
        task.disableEncrypt();
        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }

    public static AccessTokenTask createAccessTokenTask(final BaseContext context) {
        AccessTokenTask task = new AccessTokenTask(context, "GET:https://passport.vendor.example/sso/o2/accesstoken_v2") {

            @Override
            protected String makeRequestParams(EntityHolder taskContext) {

                StringBuffer requestParams = new StringBuffer();
                try {

                    // With a null entity the password is null and param.getPublicKey() throws. The
                    // inner catch turns that, and any encryption or encoding failure, into an
                    // empty password.
                    KSUserEntity param = (KSUserEntity) taskContext.getEntity();
                    String password = param == null ? null : param.getPassword();
                    String encodedPassword = "";
                    try {
                        // The password is encrypted with the public key carried on the entity and
                        // then URL-encoded as UTF-8.
                        encodedPassword = URLEncoder.encode(PublicKeyCipher.encrypt(password, param.getPublicKey()),"UTF-8");
                    } catch (Exception e1) {
                        encodedPassword = "";
                    }
                    // request_token is read from the context's current user. If the context has no
                    // user, the outer catch returns an empty string.
                    requestParams.append("request_token=" + context.getUser().getRequestToken());
                    requestParams.append("&mac=" + DeviceUtils.getMac(context.getContext()));
                    requestParams.append("&appId=" + context.getAppEntity().getAppId());
                    // username and password are sent only with a non-null entity. String.valueOf
                    // turns a null user name into the text "null".
                    if (param != null) {
                        // The user name is URL-encoded like the password.
                        requestParams.append("&username=" + URLEncoder.encode(String.valueOf(param.getUserName()), "UTF-8"));
                        requestParams.append("&password=" + encodedPassword);
                    }

                } catch (Exception e) {

                }
                return requestParams.toString();
            }

            @Override
            protected int mapStatusCode(int messageId) {
                switch (messageId) {
                    case 0:
                        return 0;
                    case 100203:
                        return 1113;
                    case 100301:
                        return 1115;
                    case 100906:
                        return 1117;
                    default:
                        return messageId;
                }
            }
        };

        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }

    public static AccessTokenTask createUserInfoTask(final BaseContext context) {
        AccessTokenTask task = new AccessTokenTask(context, "GET:https://pay.vendor.example/ws/account/userInfo") {
            @Override
            protected int mapStatusCode(int messageId) {
                // Two different ids, 100204 and 100401, both map to 1114, which is one of the
                // codes UserSessionManager.execute answers with an access-token refresh. 100203
                // maps to 1113, and all other ids pass through.
                switch (messageId) {
                    case 0:
                        return 0;
                    case 100203:
                        return 1113;
                    case 100204:
                        return 1114;
                    case 100401:
                        return 1114;
                }

                return messageId;
            }

            @Override
            protected String makeRequestParams(EntityHolder taskContext) {

                StringBuffer requestParams = new StringBuffer();
                try {

                    // This call authenticates with the stored access token and uid, not the
                    // request token that the login tasks use.
                    requestParams.append("access_token=" + context.getUser().getAccessToken());
                    requestParams.append("&uid=" + context.getUser().getUid());
                    requestParams.append("&mac=" + DeviceUtils.getMac(context.getContext()));
                    requestParams.append("&appId=" + context.getAppEntity().getAppId());

                } catch (Exception e) {

                }
                return requestParams.toString();
            }
        };

        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }


}
