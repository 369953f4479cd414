/*
 * Sends analytics events through the SensorsDataAPI client and tags each event with a fixed set of
 * base super properties. Construction configures the shared SensorsDataAPI instance, clears any
 * super properties already registered and registers the base ones, so a tracker must exist before
 * any track call. Every track method builds a JSONObject of properties, prefixes the event name
 * with "sdk_" and passes both to the shared client. JSON and invalid-data exceptions are printed
 * and swallowed, so tracking never throws to the caller.
 */
package com.telvovex.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.telvovex.sdk.env.SdkEnv;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.nox.client.entity.KSPointLogEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracker {

    /**
     * Created lazily by getInstance; once an instance exists, the Context passed on later calls is
     * ignored.
     */
    public static SensorsTracker instance;

    /**
     * Synchronized so that concurrent first calls through this method create only one tracker and
     * configure the shared client once.
     */
    public static synchronized SensorsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SensorsTracker(context);
        }
        return instance;
    }

    private Context context;
    private JSONObject baseProperties;

    public SensorsTracker(Context context) {
        this.context = context;
        init();
    }

    /**
     * 事件名称
     */
    private String eventName(String event) {
        // For example "login" becomes "sdk_login"; a name that already starts with "sdk_" gets the
        // prefix twice, so trackRequest's "sdk_task" becomes "sdk_sdk_task".
        return "sdk" + "_" + event;
    }

    private void init() {
        // Configures the shared client with the data and config endpoints and with the debug mode
        // from SdkEnv; the later one-argument sharedInstance calls return this configured client.
        SensorsDataAPI.sharedInstance(this.context, "https://analytics.example/sa", "https://analytics.example/config/",
                SdkEnv.SENSORS_DEBUG_MODE);
        // Drops super properties left from earlier use so that only the base set below is attached
        // to events.
        SensorsDataAPI.sharedInstance(this.context).clearSuperProperties();
        initBaseProperties();
        // As super properties, product, sub_product and version are added to every event tracked
        // after this point.
        replaceSuperProperties(baseProperties);
    }

    /**
     * 初始化基本属性
     */
    private void  initBaseProperties() {
        // A fresh object replaces the old one each time init runs, so nothing from an earlier init
        // is merged in.
        baseProperties = new JSONObject();
        try {
            baseProperties.put("product", "sdk");
            baseProperties.put("sub_product", "android_sdk");
            baseProperties.put("version", "4.7");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 追踪 -- 统计日志上传
     */
    public void trackPointLog(KSPointLogEntity pointLogEntity, final PointLogBuilder.ActionParams actionParams) {
        // Copies the server, zone, role, user and channel fields from the point log and the action
        // fields from actionParams into "sdk_"-prefixed keys. Action type, log type and status are
        // fixed constants and are not read from the entity. If a put throws, the remaining keys
        // are skipped, but the partly filled object is still tracked.
        JSONObject properties = new JSONObject();
        try {
            properties.put("sdk_server_id", pointLogEntity.getServerId());
            properties.put("sdk_server_name", pointLogEntity.getServerName());
            properties.put("sdk_zone_id", pointLogEntity.getZoneId());
            properties.put("sdk_zone_name", pointLogEntity.getZoneName());
            properties.put("sdk_role_id", pointLogEntity.getRoleId());
            properties.put("sdk_role_name", pointLogEntity.getRoleName());
            properties.put("sdk_role_grade", pointLogEntity.getRoleGrade());
            properties.put("sdk_gender", pointLogEntity.getGender());
            properties.put("sdk_vip", pointLogEntity.getVip());
            // Concatenating with "" sends the creation time as text, so a value of 1700 is sent as
            // "1700".
            properties.put("sdk_role_create_time", pointLogEntity.getRoleCreateTime()+"");
            properties.put("sdk_uid", pointLogEntity.getSdkUid());
            properties.put("sdk_channel_num", pointLogEntity.getChannelNum());
            properties.put("sdk_action_type", KSPointLogEntity.NoxActionType.SDK.getLogType());
            properties.put("sdk_log_type", KSPointLogEntity.NoxLogType.SDK.getLogAction());
            properties.put("sdk_action_group", actionParams.getGroupId());
            properties.put("sdk_action_group_name", actionParams.getGroupName());
            properties.put("sdk_action_id", actionParams.getActionType().getCode());
            properties.put("sdk_action", actionParams.getActionType().getName());
            properties.put("sdk_action_status", KSPointLogEntity.NoxActionStatus.SUCCESS.getActionStatus());
            properties.put("sdk_action_category", actionParams.getCategory());
            properties.put("sdk_action_key", actionParams.getKey());
            properties.put("sdk_action_value", actionParams.getValue());
            properties.put("sdk_action_result", actionParams.getResult());
            properties.put("sdk_action_before", actionParams.getBefore());
            properties.put("sdk_action_after", actionParams.getAfter());
            properties.put("sdk_action_message", actionParams.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The event name is "sdk_" plus the action type's name, so each action type is tracked
            // as its own event.
            SensorsDataAPI.sharedInstance(this.context).track(this.eventName(actionParams.getActionType().getName()), properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the request URL and response code under the event "sdk_sdk_task", with action fixed
     * to "request".
     */
    public void trackRequest(String uri, int result) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("action", "request");
            properties.put("request_url", uri);
            properties.put("response_code", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SensorsDataAPI.sharedInstance(this.context).track(this.eventName("sdk_task"), properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes through trackResult with an empty result message, so action is stored as result_type.
     */
    public void trackEvent(String task, String action) {
        trackResult(task, action, "");
    }

    /**
     * Sends an empty result message; subEvent is added only when it is non-empty.
     */
    public void trackEventWithSub(String task, String subEvent, String resultType) {
        trackResultDetail(task, subEvent, resultType, "");
    }


    /**
     * Unlike the result methods, the action property here is the caller's value and not "request".
     */
    public void trackView(String task, String action, String view, String viewPosition) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("action", action);
            properties.put("view", view);
            properties.put("viewPosition", viewPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SensorsDataAPI.sharedInstance(context).track(this.eventName(task), properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the keys present in superProperties are unregistered before the object is registered
     * again; super properties registered earlier under other keys stay in place.
     */
    public void replaceSuperProperties(JSONObject superProperties) {
        try {
            // 先取消再注册
            unregisterSuperProperties(superProperties);
            SensorsDataAPI.sharedInstance(context).registerSuperProperties(superProperties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    public void trackResult(String task, String resultType, String result) {
        trackResultDetail(task, "", resultType, result);
    }


    /**
     * Every result event carries action "request". sub_event appears only for a non-empty
     * subEvent; trackResult passes "", so its events have no sub_event key.
     */
    public void trackResultDetail(String task, String subEvent, String resultType, String result) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("action", "request");
            properties.put("result_type", resultType);
            if (!TextUtils.isEmpty(subEvent)) {
                properties.put("sub_event", subEvent);
            }
            properties.put("result_message", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            SensorsDataAPI.sharedInstance(this.context).track(this.eventName(task), properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes only the keys named in jsonObject, whatever their values. A failure on one key is
     * printed and the loop moves on to the next key.
     */
    public void unregisterSuperProperties(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                SensorsDataAPI.sharedInstance(this.context).unregisterSuperProperty(key);
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        }
    }
}
