/*
 * Reports operational events to the log service. One lazily created instance captures device and
 * app details when it is constructed. Each logEvent call copies those details into a fresh
 * KSLogEntity, overrides status, uid, bcode, action and message, then sends the entity
 * asynchronously on the shared BaseNoxTask thread pool. The shorter overloads and logUiClick all
 * funnel into the five-argument logEvent, passing the instance's default action and status where
 * the caller gives none. Device details are flattened by reflection into a "name=value###..."
 * string that forms the base of every message.
 */
package com.telvovex.sdk.logging;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.log.task.LogRequest;
import com.telvovex.sdk.utils.DeviceUtils;
import com.telvovex.sdk.utils.IpUtils;
import com.nox.client.entity.KSDeviceEntity;
import com.nox.client.entity.KSLogEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 运营日志上报功能
 */
public class LogReporter {


    /**
     * Lookup from two-digit event codes to event names; both "24" and "83" map to "crash".
     */
    private static Map<String, String> eventNames = new HashMap<>();

    static {
        eventNames.put("02", "login_success");//登录成功
        eventNames.put("03", "login_fail");//登录失败
        eventNames.put("04", "user_bind");//用户绑定
        eventNames.put("17", "recharge_start");//充值开始
        eventNames.put("18", "recharge_success");//充值成功
        eventNames.put("19", "recharge_fail");//充值失败
        eventNames.put("20", "recharge_cancel");//充值取消
        eventNames.put("21", "consume_start");//消费开始
        eventNames.put("22", "consume_success");//消费成功
        eventNames.put("23", "consume_fail");//消费失败
        eventNames.put("24", "crash");//崩溃日志
        eventNames.put("27", "register");//注册
        eventNames.put("28", "logout");//注销
        eventNames.put("99", "user_action");//行为事件
        eventNames.put("40", "upgrade_install");//升级安装
        eventNames.put("61", "nox_find_password");//找回密码
        eventNames.put("62", "nox_modify_password");//修改密码
        eventNames.put("63", "create_guest");//创建游客账号
        eventNames.put("80", "loader_init");//加载
        eventNames.put("81", "loader_loaded");//加载
        eventNames.put("82", "login_download");//下载初始化
        eventNames.put("83", "crash");//崩溃日志
    }

    /**
     * Shared instance that keeps the BaseContext from its first creation, so contexts passed to
     * later getInstance calls are ignored.
     */
    private static LogReporter instance;

    private String mac = "-";
    private String lanIp = "-";
    /**
     * Starts as "-" and is replaced by the logged-in user's uid on the first logEvent that finds a
     * user. It then keeps that uid even after the context's user becomes null.
     */
    private String uid = "-";
    private String channelTag = "-";
    private String version = "-";
    private String status = "1"; //1成功 0 失败
    private String action = "4.7";
    private String message = "-";

    private BaseContext context;

    public LogReporter(BaseContext context) {
        this.context = context;
        this.mac = DeviceUtils.getMac(context.getAppContext());
        this.lanIp = IpUtils.getLocalIp();
        String channelNum = context.getAppConfig().getChannelNum();
        this.version = "4.7";
        // Joins channel number, app id and version with dashes. For example, channel "C1" and app
        // id "100" give "C1-100-4.7", which is sent as the log's tfile.
        this.channelTag = channelNum + "-" + context.getAppConfig().getAppId() + "-" + this.version;


        KSDeviceEntity deviceEntity = DeviceUtils.getDeviceEntity(context.getAppContext());
        // Any reflection failure, such as a private field with no public getter, leaves the device
        // part of every message as "-" instead of failing construction.
        try {
            this.message = describeDevice(deviceEntity);
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "-";
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one reporter.
     */
    public static synchronized LogReporter getInstance(BaseContext context) {
        if (instance == null) instance = new LogReporter(context);
        return instance;
    }

    /**
     * Creates a new entity per report, prefilled from the instance's defaults; bcode is left for
     * logEvent to set.
     */
    private KSLogEntity buildLogEntity() {
        KSLogEntity logEntity = new KSLogEntity();
        logEntity.setModule("SDK-CLIENT");
        logEntity.setLanip(lanIp);
        logEntity.setMac(mac);
        logEntity.setUid(uid);
        logEntity.setTfile(channelTag);
        logEntity.setVersion(version);
        logEntity.setStatus(status);
        logEntity.setAction(action);
        logEntity.setMessage(message);
        return logEntity;
    }

    /**
     * 功能描述：对设备信息字段进行拼装.
     */
    private String describeDevice(KSDeviceEntity deviceEntity) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Only private instance fields declared directly on the entity's class count. Each is read
        // through a public getter whose name uppercases the first letter, so field "model" uses
        // getModel(). A null value becomes "null" through String.valueOf.
        Class entityClass = deviceEntity.getClass();
        Field[] fields = entityClass.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isPrivate(modifiers) && !Modifier.isStatic(modifiers)) {
                String name = field.getName();
                String getterName = "get" + name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
                Method getMethod = deviceEntity.getClass().getMethod(getterName, (Class[]) null);
                String value = String.valueOf(getMethod.invoke(deviceEntity, (Object[]) null));

                builder.append(name).append("=").append(value).append("###");
            }

        }
        // Drops the trailing "###" separator, so "a=1###b=2###" becomes "a=1###b=2"; an empty
        // builder is left as is.
        if (builder.length() > 0) {
            builder.delete(builder.length() - 3, builder.length());
        }
        return builder.toString();
    }

    public void logEvent(String bcode) {
        logEvent(bcode, action, status, null, null);
    }

    public void logEvent(String bcode, String message) {
        logEvent(bcode, action, status, message, null);
    }

    public void logEvent(String bcode, String message, ResponseCallback<KSLogEntity> responseCallback) {
        logEvent(bcode, action, status, message, responseCallback);
    }

    public void logEvent(String bcode, String action, String status) {
        logEvent(bcode, action, status, null, null);
    }

    /**
     * 界面点击上报
     */
    public void logUiClick(String bcode, String action, String view, String viewPosition) {
        // Status is fixed at "1"; view and position are joined with "###", the same separator used
        // for the device fields.
        logEvent(bcode, action, "1", "ui_click_view=" + view + "###" + "ui_click_view_position=" + viewPosition, null);
    }

    /**
     * 功能描述：打点上报.
     *
     * @param bcode    事件编号
     * @param action   行为动作
     * @param status   事件结果:1 成功、0 失败、2 用户取消
     * @param message  附加说明
     * @param callback 回调
     */
    public void logEvent(String bcode, String action, String status, String message, ResponseCallback<KSLogEntity> callback) {
        KSLogEntity logEntity = buildLogEntity();
        // Updates the shared uid field before it is copied into this entity.
        if (context.getUser() != null) {
            this.uid = context.getUser().getUid();
        }

        logEntity.setStatus(status);
        logEntity.setUid(uid);
        logEntity.setBcode(bcode);

        // A null action or message keeps the entity's default. A message is appended to the device
        // description, e.g. "model=X###ui_click_view=btn".
        if (null != action) {
            logEntity.setAction(action);
        }
        if (null != message) {
            logEntity.setMessage(logEntity.getMessage() + "###" + message);
        }

        // Substitutes a no-op callback so the request always has one registered when the caller
        // passes none.
        if (callback == null) {
            callback = new ResponseCallback<KSLogEntity>() {
                @Override
                public void onFailure(PagedResponse<KSLogEntity> response) {

                }

                @Override
                public void onSuccess(PagedResponse<KSLogEntity> response) {

                }
            };
        }

        LogRequest request = new LogRequest(context);
        request.registerCallback(callback);
        EntityHolder<KSLogEntity> entityEntityHolder = new EntityHolder<>();
        entityEntityHolder.setEntity(logEntity);
        // Runs asynchronously, so this method returns before the upload finishes and reports the
        // outcome only through the callback.
        request.executeOnExecutor(BaseNoxTask.getThreadPool(), entityEntityHolder);

    }

    /**
     * 功能描述：打点上报.
     *
     * @param bcode   事件编号
     * @param action  行为动作
     * @param status  事件结果:1 成功、0 失败、2 用户取消
     * @param message 附加说明
     */
    public void logDetailed(String bcode, String action, String status, String message) {
        logEvent(bcode, action, status, message, null);
    }
}
