/*
 * Builds account requests for the passport service. Each static factory returns an anonymous
 * AccountRequests subclass bound to a UserManager. The subclass overrides makeRequestParams to
 * assemble a query string and, in some factories, mapStatusCode to translate server codes.
 * Parameters are read when makeRequestParams runs, not when the task is created. Values such as
 * the request token, app id, channel number and monitor token therefore come from the UserManager
 * and its app config at that moment. Every factory calls setCreateMethod with
 * CreateMethods.getCreateMethod() before returning the request.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.utils.CreateMethods;
import com.telvovex.sdk.utils.DeviceUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSDeviceEntity;
import com.nox.client.entity.KSUserEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A BaseUserTask whose constructor takes the UserManager and a single string that joins the HTTP
 * verb and the URL with a colon. The factories below differ only in that string and in the hooks
 * they override.
 */
public class AccountRequests extends BaseUserTask {

    /**
     * Passes the manager and the verb:URL string straight to BaseUserTask.
     */
    public AccountRequests(UserManager entityContext, String method) {
        super(entityContext, method);
    }

    /**
     * Builds the validate_id request for a phone number.
     */
    public static AccountRequests createValidateIdRequest(
            final UserManager userManager) {
        // Calls the register endpoint with method=validate_id. The phone comes from the held
        // KSUserEntity, while the request token, app id and MAC are read from the manager each
        // time the parameters are built.
        AccountRequests task = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {

            // Returns the server code unchanged, so this request does not use the inherited
            // mapping.
            @Override
            protected int mapStatusCode(int statusCode) {
                return statusCode;
            }

            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                // The holder must carry a KSUserEntity; any other entity type makes this cast
                // throw ClassCastException.
                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                String phone = entity.getTelephone();
                StringBuffer sb = new StringBuffer();
                sb.append("request_token=").append(userManager.getUserEntity().getRequestToken());
                sb.append("&method=").append("validate_id");
                // The phone number is appended as it is, without URL encoding.
                sb.append("&username=").append(phone);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(DeviceUtils.getMac(userManager.getContext()));
                sb.append("&platform=").append("Android");
                return sb.toString();
            }

        };
        task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
    }

    /**
     * Calls the register endpoint with method=send_validatecode for the held entity's phone. It
     * adds the URL-encoded app name, channel number and monitor token to the fields used by
     * validate_id.
     */
    public static AccountRequests createSendValidateCodeRequest(
            final UserManager userManager) {
        AccountRequests request = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {
            @Override
            protected int mapStatusCode(int statusCode) {

                // The switch always has a matching branch thanks to its default, so the -1 start
                // value is never returned. Example: 0 stays 0, 100904 becomes 1452, 100203 and
                // 100501 pass through unchanged, and any other code, such as 500, becomes 1451.
                int status = -1;
                switch (statusCode) {
                case 0:
                    status = 0;
                    break;
                case 100904:
                    status = 1452;
                    break;
                case 100203:
                case 100501:
                    status = statusCode;
                    break;
                default:
                    status = 1451;
                    break;
                }

                return status;
            }

            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {

                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                String phone = entity.getTelephone();
                StringBuffer sb = new StringBuffer();
                sb.append("request_token=").append(userManager.getUserEntity().getRequestToken());
                sb.append("&method=").append("send_validatecode");
                sb.append("&username=").append(phone);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(DeviceUtils.getMac(userManager.getContext()));
                // Only the app name is URL-encoded. A null name skips encoding, and StringBuffer
                // appends it as the text null. If encoding throws, the name keeps its raw value.
                String appName = userManager.getAppConfig().getAppName();
                if (appName != null) {
                    try {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                sb.append("&appName=").append(appName);
                sb.append("&channeNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }
        };
        request.setCreateMethod(CreateMethods.getCreateMethod());
        return request;
    }

    /**
     * Calls the register endpoint with method=register_user and islogin=true. It sends the phone,
     * password and dynamic validation code taken from the held entity.
     */
    public static AccountRequests createRegisterUserRequest(
            final UserManager userManager) {
        AccountRequests request = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {
            @Override
            protected int mapStatusCode(int statusCode) {

                // 100303 becomes 1304 and 100402 becomes 1305. Unlike the other mapping overrides,
                // any other code, for example 100501, is returned unchanged rather than collapsed
                // into a single failure code.
                int status = -1;
                switch (statusCode) {
                case 0:
                    status = 0;
                    break;
                case 100303:
                    status = 1304;
                    break;
                case 100402:
                    status = 1305;
                    break;
                default:
                    status = statusCode;
                    break;
                }
                return status;
            }

            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                String phone = entity.getTelephone();
                String dynamicCode = entity.getDynamicCode();
                String password = entity.getPassword();
                String appName = userManager.getAppConfig().getAppName();
                StringBuffer sb = new StringBuffer();
                // Both encodings share one try block. If encoding the password throws, the app
                // name step is skipped, and the values as they stand are used in the query.
                try {
                    password = URLEncoder.encode(password, "UTF-8");
                    if (appName != null) {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    }
                } catch (Exception e) {
                }
                sb.append("request_token=").append(userManager.getUserEntity().getRequestToken());
                sb.append("&method=").append("register_user");
                sb.append("&islogin=").append("true");
                sb.append("&username=").append(phone);
                sb.append("&password=").append(password);
                sb.append("&validatecode=").append(dynamicCode);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(DeviceUtils.getMac(userManager.getContext()));
                sb.append("&appName=").append(appName);
                sb.append("&channelNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }
        };
        request.setCreateMethod(CreateMethods.getCreateMethod());
        return request;
    }

    /**
     * Calls the register endpoint with method=change_passwd and islogin=false. It uses the held
     * entity's phone, password and validation code, so the caller sets the password field to the
     * value to be stored.
     */
    public static AccountRequests createChangePasswordRequest(
            final UserManager userManager) {
        AccountRequests request = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {
            @Override
            protected int mapStatusCode(int statusCode) {
                // Example: 0 stays 0, 100303 becomes 1406, 100402 becomes 1407. The five listed
                // codes, such as 1001 or 100906, are kept as they are, and anything else, for
                // example 100904, becomes 1405.
                int status = -1;
                switch (statusCode) {
                case 0:
                    status = 0;
                    break;
                case 100303:
                    status = 1406;
                    break;
                case 100402:
                    status = 1407;
                    break;
                case 100203:
                case 100501:
                case 100906:
                case 1001:
                case 1002:
                    status = statusCode;
                    break;
                default:
                    status = 1405;
                    break;
                }
                return status;
            }

            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                String phone = entity.getTelephone();
                String password = entity.getPassword();
                String appName = userManager.getAppConfig().getAppName();
                StringBuffer sb = new StringBuffer();
                // As in the register request, the password and app name are encoded in one try
                // block. An exception from the password step leaves the app name raw.
                try {
                    password = URLEncoder.encode(password, "UTF-8");
                    if (appName != null) {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    }
                } catch (Exception e) {
                }
                String dynamicCode = entity.getDynamicCode();
                sb.append("request_token=").append(userManager.getUserEntity().getRequestToken());
                sb.append("&method=").append("change_passwd");
                sb.append("&islogin=").append("false");
                sb.append("&username=").append(phone);
                sb.append("&password=").append(password);
                sb.append("&validatecode=").append(dynamicCode);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(DeviceUtils.getMac(userManager.getContext()));
                sb.append("&appName=").append(appName);
                sb.append("&channelNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }

        };
        request.setCreateMethod(CreateMethods.getCreateMethod());
        return request;
    }

    /**
     * Calls the register endpoint with method=bind_mobile to attach the held entity's phone to an
     * account. The uid, phone and validation code come from the held entity, while the access
     * token comes from the manager's current user entity.
     */
    public static AccountRequests createBindMobileRequest(
            final UserManager userManager) {
        AccountRequests request = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {
            @Override
            protected int mapStatusCode(int statusCode) {
                // Example: 100303 becomes 1144, 100402 becomes 1143, and 100905 becomes 1142. The
                // five listed codes, such as 100906, are kept as they are, and any other nonzero
                // code becomes 1141.
                int status = -1;
                switch (statusCode) {
                case 0:
                    status = 0;
                    break;
                case 100303:
                    status = 1144;
                    break;
                case 100402:
                    status = 1143;
                    break;
                case 100905:
                    status = 1142;
                    break;
                case 1001:
                case 1002:
                case 100203:
                case 100906:
                case 100501:
                    status = statusCode;
                    break;
                default:
                    status = 1141;
                    break;
                }
                return status;
            }

            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                String dynamicCode = entity.getDynamicCode();
                StringBuffer sb = new StringBuffer();
                String appName = userManager.getAppConfig().getAppName();
                if (appName != null) {
                    try {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                sb.append("request_token=").append(userManager.getUserEntity().getRequestToken());
                sb.append("&method=").append("bind_mobile");
                sb.append("&access_token=").append(userManager.getUserEntity().getAccessToken());
                sb.append("&uid=").append(entity.getUid());
                sb.append("&validatecode=").append(dynamicCode);
                sb.append("&phone=").append(entity.getTelephone());
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(DeviceUtils.getMac(userManager.getContext()));
                sb.append("&appName=").append(appName);
                sb.append("&channelNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }
        };
        request.setCreateMethod(CreateMethods.getCreateMethod());
        return request;
    }

    /**
     * Calls the experience endpoint with method=generate_user. It never reads the holder it is
     * given; instead it describes this device through DeviceUtils and signs the request with
     * DeviceUtils.createSign(). Status codes go through the inherited mapping.
     */
    public static AccountRequests createGuestRequest(final UserManager userManager) {
        AccountRequests request = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/experience") {
            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                // Device details come from the inherited noxContext. The MAC sent below is taken
                // from this device entity rather than from DeviceUtils.getMac.
                KSDeviceEntity entity = DeviceUtils.getDeviceEntity(noxContext.getContext());
                String sign = DeviceUtils.createSign();
                StringBuffer sb = new StringBuffer();
                String model = entity.getModel();
                String deviceVersion = entity.getDeviceVersion();
                String versionCode = entity.getVersionCode();
                String versionName = entity.getVersionName();
                String appName = userManager.getAppConfig().getAppName();
                // Each free-text field is encoded only if it is non-null. If any encoding throws,
                // the error is logged, and that field and the ones after it keep their raw values.
                try {
                    if (model != null) {
                        model = URLEncoder.encode(model, "UTF-8");
                    }
                    if (deviceVersion != null) {
                        deviceVersion = URLEncoder.encode(deviceVersion,
                                "UTF-8");
                    }
                    if (versionCode != null) {
                        versionCode = URLEncoder.encode(versionCode, "UTF-8");
                    }
                    if (versionName != null) {
                        versionName = URLEncoder.encode(versionName, "UTF-8");
                    }
                    if (appName != null) {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    }
                } catch (Exception e) {
                    Logger.error("create guest", e.toString());
                }
                // For cloud phone logins, from=noxphone is placed first. Its trailing ampersand
                // joins it to request_token, which every other factory puts at the start of the
                // query.
                if (userManager.isCloudPhoneLogin()) {
                    sb.append("from=noxphone&");
                }
                sb.append("request_token=").append(userManager.getUserEntity().getRequestToken());
                sb.append("&method=").append("generate_user");
                sb.append("&sign=").append(sign);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                // The MAC, IMEI, DPI and IMSI are appended without encoding.
                sb.append("&mac=").append(entity.getMac());
                sb.append("&model=").append(model);
                sb.append("&deviceVersion=").append(deviceVersion);
                sb.append("&versionCode=").append(versionCode);
                sb.append("&versionName=").append(versionName);
                sb.append("&imei=").append(entity.getImei());
                sb.append("&dpi=").append(entity.getDpi());
                sb.append("&imsi=").append(entity.getImsi());
                sb.append("&appName=").append(appName);
                sb.append("&channelNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }
        };
        request.setCreateMethod(CreateMethods.getCreateMethod());
        return request;
    }

    /**
     * Calls the register endpoint with method=modify_passwd for a signed-in user. The tokens and
     * uid come from the manager's current user entity, while the old and new passwords come from
     * the held entity. There is no mapStatusCode override, so the inherited mapping applies.
     */
    public static AccountRequests createModifyPasswordRequest(
            final UserManager userManager) {
        AccountRequests result = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {
            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                // user is the manager's stored entity and is separate from the held entity that
                // supplies the passwords.
                KSUserEntity user = userManager.getUserEntity();
                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                String oldPassword = entity.getPassword();
                String newPassword = entity.getNewPassword();
                String appName = userManager.getAppConfig().getAppName();
                // A null password is skipped rather than encoded, so StringBuffer appends it as
                // the text null.
                try {
                    if (oldPassword != null) {
                        oldPassword = URLEncoder.encode(oldPassword, "UTF-8");
                    }
                    if (newPassword != null) {
                        newPassword = URLEncoder.encode(newPassword, "UTF-8");
                    }
                    if (appName != null) {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    }
                } catch (Exception e) {
                }
                StringBuffer sb = new StringBuffer();
                sb.append("request_token=").append(user.getRequestToken());
                sb.append("&method=").append("modify_passwd");
                sb.append("&access_token=").append(user.getAccessToken());
                sb.append("&uid=").append(user.getUid());
                sb.append("&oldPasswd=").append(oldPassword);
                sb.append("&newPasswd=").append(newPassword);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(DeviceUtils.getMac(userManager.getContext()));
                sb.append("&appName=").append(appName);
                sb.append("&channeNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }
        };
        result.setCreateMethod(CreateMethods.getCreateMethod());

        return result;

    }

    /**
     * Calls the register endpoint with method=register_username and islogin=true, creating an
     * account from a username and password. It sends no phone or validation code, and status codes
     * use the inherited mapping.
     */
    public static AccountRequests createRegisterUsernameRequest(
            final UserManager userManager) {
        AccountRequests result = new AccountRequests(userManager,
                "GET:https://passport.sdk-vendor.example/sso/o2/register") {
            @Override
            protected String makeRequestParams(EntityHolder entityContainer) {
                KSUserEntity user = userManager.getUserEntity();
                KSUserEntity entity = (KSUserEntity) entityContainer
                        .getEntity();
                // As in the guest request, the MAC comes from the device entity built from
                // noxContext.
                String mac = DeviceUtils.getDeviceEntity(noxContext.getContext()).getMac();
                String password = entity.getPassword();
                String appName = userManager.getAppConfig().getAppName();
                // The user name is turned into text with String.valueOf before it is encoded.
                String userName = String.valueOf(entity.getUserName());
                try {
                    userName = URLEncoder.encode(userName, "UTF-8");
                    password = URLEncoder.encode(password, "UTF-8");
                    if (appName != null) {
                        appName = URLEncoder.encode(appName, "UTF-8");
                    }
                } catch (Exception e) {
                }

                StringBuffer sb = new StringBuffer();
                sb.append("request_token=").append(user.getRequestToken());
                sb.append("&method=").append("register_username");
                sb.append("&islogin=").append("true");
                sb.append("&username=").append(userName);
                sb.append("&password=").append(password);
                sb.append("&appId=").append(userManager.getAppConfig().getAppId());
                sb.append("&mac=").append(mac);
                sb.append("&appName=").append(appName);
                sb.append("&channelNum=").append(userManager.getAppConfig().getChannelNum());
                sb.append("&monitorToken=").append(userManager.getAppConfig().getMonitorToken());
                sb.append("&platform=").append("Android");
                return sb.toString();
            }

        };
        result.setCreateMethod(CreateMethods.getCreateMethod());

        return result;

    }

}
