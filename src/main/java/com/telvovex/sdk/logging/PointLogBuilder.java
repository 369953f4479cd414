/*
 * Builds and uploads point logs. Each KSPointLogEntity gets common fields gathered from the
 * BaseContext, the Android Build constants and the device utilities. Optional action details come
 * from an ActionType, a SubActionType or an ActionParams. The build methods fill the common fields
 * at once, and reportWithListener fills them again just before sending, so timestamp, device, game
 * and SDK fields reflect send time. Every upload runs as a PointLogRequest on the shared
 * BaseNoxTask thread pool, and callers learn the outcome only through a ResponseCallback or an
 * ApiCallback.
 */
package com.telvovex.sdk.logging;

import android.content.Context;
import android.os.Build;

import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.common.api.ApiCallback;
import com.telvovex.sdk.log.task.PointLogRequest;
import com.telvovex.sdk.utils.AppUtils;
import com.telvovex.sdk.utils.DeviceUtils;
import com.telvovex.sdk.utils.IpUtils;
import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserRoleEntity;

import java.util.UUID;

/**
 * 功能描述：点日志构建与上报
 */
public class PointLogBuilder {

    /**
     * Holds the builder from the latest getInstance call.
     */
    private static PointLogBuilder instance;

    private BaseContext context;

    /**
     * Keeps the context. Every filler reads the app context, config, user and role from it at fill
     * time, so changes to the context show up in later logs.
     */
    public PointLogBuilder(BaseContext context) {
        this.context = context;
    }

    /**
     * Always constructs a new builder for the given context and stores it in the static field, so
     * each caller gets a builder bound to the context it passes.
     */
    public static PointLogBuilder getInstance(final BaseContext context) {
        return instance = new PointLogBuilder(context);
    }

    /**
     * 功能描述：上报点日志.
     *
     * @param pointLog 点日志
     * @param callback 回调监听
     */
    private void sendPointLog(KSPointLogEntity pointLog, ResponseCallback<KSPointLogEntity> callback) {
        // Creates a new request for each log. It runs on the shared thread pool, so this method
        // returns without waiting for the upload.
        PointLogRequest request = new PointLogRequest(context);
        request.registerCallback(callback);
        // The holder wraps the entity as the request's single parameter.
        EntityHolder<KSPointLogEntity> holder = new EntityHolder<KSPointLogEntity>();
        holder.setEntity(pointLog);
        request.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
    }

    // 填充公共字段
    private void fillCommonFields(KSPointLogEntity pointLogEntity) {
        // Send time in whole seconds as a string; 12345678 ms gives "12345".
        pointLogEntity.setStime("" + (System.currentTimeMillis() / 1000));
        // The four fillers set separate fields, so their order does not change the result.
        fillDeviceInfo(pointLogEntity);
        fillGameInfo(pointLogEntity);
        fillRoleInfo(pointLogEntity);
        fillSdkInfo(pointLogEntity);
    }

    /**
     * Copies each role attribute, field by field, from the current user role.
     */
    private void fillRoleInfo(KSPointLogEntity pointLogEntity) {
        KSUserRoleEntity role = context.getUserRole();
        // With no role selected, every role field is left as it was: unset on a fresh entity, or
        // the caller's own values on an entity passed to reportWithListener.
        if (role == null) return;

        /**
         * 用户Id
         */
        pointLogEntity.setUserId(role.getUserId());

        /**
         * 区服Id(游戏中的服务器Id)
         */
        pointLogEntity.setServerId(role.getServerId());
        /**
         * 区服名
         */
        pointLogEntity.setServerName(role.getServerName());

        /**
         * 分区ID
         */
        pointLogEntity.setZoneId(role.getZoneId());
        /**
         * 分区名
         */
        pointLogEntity.setZoneName(role.getZoneName());


        /**
         * 角色ID
         */
        pointLogEntity.setRoleId(role.getRoleId());

        /**
         * 角色名称
         */
        pointLogEntity.setRoleName(role.getRoleName());

        /**
         * 角色等级
         */
        pointLogEntity.setRoleGrade(role.getRoleGrade());

        /**
         * 性别
         */
        pointLogEntity.setGender(role.getGender());

        /**
         * 职业id
         */
        pointLogEntity.setProfessionId(role.getProfessionId());

        /**
         * 职业名称
         */
        pointLogEntity.setProfessionName(role.getProfessionName());

        /**
         * 职业等级ID
         */
        pointLogEntity.setProfessionRoleId(role.getProfessionRoleId());

        /**
         * 职业等级名称
         */
        pointLogEntity.setProfessionRoleName(role.getProfessionRoleName());

        /**
         * VIP等级
         */
        pointLogEntity.setVip(role.getVip());

        /**
         * 所在帮派帮派ID
         */
        pointLogEntity.setPartyId(role.getPartyId());

        /**
         * 所在帮派帮派名称
         */
        pointLogEntity.setPartyName(role.getPartyName());

        /**
         * 所在帮派中的职位ID
         */
        pointLogEntity.setPartyRoleId(role.getPartyRoleId());

        /**
         * 所在帮派中的职位名称
         */
        pointLogEntity.setPartyRoleName(role.getPartyRoleName());

        /**
         * 角色创建时间
         */
        pointLogEntity.setRoleCreateTime(role.getRoleCreateTime());

        /**
         * 角色战斗力
         */
        pointLogEntity.setPower(role.getPower());

        /**
         * 好友列表
         */
        pointLogEntity.setFriendList(role.getFriendList());

        /**
         * 排行榜列表
         */
        pointLogEntity.setRankingList(role.getRankingList());

        /**
         * 货币类型ID
         */
        pointLogEntity.setBalanceId(role.getBalanceId());

        /**
         * 货币类型名称
         */
        pointLogEntity.setBalanceName(role.getBalanceName());

        /**
         * 货币额
         */
        pointLogEntity.setBalance(role.getBalance());

        /**
         * 货币类型2的ID
         */
        pointLogEntity.setBalanceId2(role.getBalanceId2());

        /**
         * 货币类型2的名称
         */
        pointLogEntity.setBalanceName2(role.getBalanceName2());

        /**
         * 货币类型2的货币额
         */
        pointLogEntity.setBalance2(role.getBalance2());

        /**
         * 货币类型3的ID
         */
        pointLogEntity.setBalanceId3(role.getBalanceId3());

        /**
         * 货币类型3的名称
         */
        pointLogEntity.setBalanceName3(role.getBalanceName3());

        /**
         * 货币类型3的货币额
         */
        pointLogEntity.setBalance3(role.getBalance3());
    }

    // 填充设备信息
    private void fillDeviceInfo(KSPointLogEntity pointLogEntity) {
        // Reads the application context once. Values come partly from DeviceUtils and IpUtils and
        // partly from the static android.os.Build fields; dpi is stored as its String.valueOf
        // text.
        Context applicationContext = context.getAppContext();
        // 平台类型
        pointLogEntity.setPlatform(KSPointLogEntity.NoxPlatform.Android);
        // mac地址
        pointLogEntity.setMac(DeviceUtils.getMac(applicationContext));
        // 手机型号
        pointLogEntity.setModel(Build.MODEL);
        // 设备系统版本
        pointLogEntity.setDeviceVersion(DeviceUtils.getOsVersion());
        // imsi
        pointLogEntity.setImsi(DeviceUtils.getImsi(applicationContext));
        // imei
        pointLogEntity.setImei(DeviceUtils.getImei(applicationContext));
        // dpi
        pointLogEntity.setDpi(String.valueOf(DeviceUtils.getDpi(applicationContext)));
        // ip地址
        pointLogEntity.setIp(IpUtils.getLocalIp());
        // 产品名称
        pointLogEntity.setProduct(Build.PRODUCT);
        // 设备参数
        pointLogEntity.setDevice(Build.DEVICE);
        // 主板名称
        pointLogEntity.setBoard(Build.BOARD);
        // 生产商名称
        pointLogEntity.setManufacture(Build.MANUFACTURER);
        // 产品品牌
        pointLogEntity.setBrand(Build.BRAND);
    }

    // 填充游戏信息
    private void fillGameInfo(KSPointLogEntity pointLogEntity) {
        // The package name comes straight from the Android context. The version code is
        // concatenated into a string, so 47 becomes "47".
        Context applicationContext = context.getAppContext();
        // 游戏名称
        pointLogEntity.setGameName(AppUtils.getAppName(applicationContext));
        // 应用包名
        pointLogEntity.setPackageName(applicationContext.getPackageName());
        // 版本号
        pointLogEntity.setVersionCode("" + AppUtils.getVersionCode(applicationContext));
        // 版本名称
        pointLogEntity.setVersionName(AppUtils.getVersionName(applicationContext));
    }

    // 填充SDK信息
    private void fillSdkInfo(KSPointLogEntity pointLogEntity) {
        // appid
        pointLogEntity.setAppId(context.getAppConfig().getAppId());
        // sdk版本号
        pointLogEntity.setSdkVersionCode("470");
        // sdk版本名称
        pointLogEntity.setSdkVersionName("4.7");
        // 渠道号
        pointLogEntity.setChannelNum(context.getAppConfig().getChannelNum());
        // 当前登录用户的uid
        KSUserEntity loginUser = context.getUser();
        // Falls back to an empty string when nobody is logged in or the user has no uid, so sdkUid
        // is never set to null.
        String sdkUid = (loginUser == null || loginUser.getUid() == null) ? "" : loginUser.getUid();
        pointLogEntity.setSdkUid(sdkUid);
        // sdk类型
        pointLogEntity.setSdkType(KSPointLogEntity.NoxSdkType.Nox);
    }

    /**
     * 功能描述：创建点日志对象.
     */
    public KSPointLogEntity buildPointLog() {
        // Only the common fields are set. Log type, action type and action details are left for
        // the caller, for example through fillActionInfo.
        KSPointLogEntity pointLogEntity = new KSPointLogEntity();
        fillCommonFields(pointLogEntity);

        return pointLogEntity;
    }

    /**
     * 功能描述：行为详细信息的点日志.
     *
     * @param actionType    行为类型
     * @param subActionType 子行为类型
     * @param status        动作结果
     * @param message       行为描述
     */
    public KSPointLogEntity buildSubActionLog(final ActionType actionType, final SubActionType subActionType, final KSPointLogEntity.NoxActionStatus status, final String message) {
        KSPointLogEntity pointLogEntity = new KSPointLogEntity();
        fillCommonFields(pointLogEntity);
        // Log type and action type are both fixed to SDK for every log built here.
        pointLogEntity.setLogType(KSPointLogEntity.NoxLogType.SDK);
        pointLogEntity.setActionType(KSPointLogEntity.NoxActionType.SDK);
        // A fresh random UUID per log, so each log built here forms its own action group;
        // fillActionInfo instead takes the group id from ActionParams.
        pointLogEntity.setActionGroup(UUID.randomUUID().toString());
        // Ids are the enum codes as strings and names are the enum names. For example, PREGISTER
        // with USERNAME_REGISTER gives actionId "1002", action "phone_register", subActionId
        // "100202" and subAction "username_register".
        pointLogEntity.setActionId("" + actionType.getCode());
        pointLogEntity.setAction(actionType.getName());
        pointLogEntity.setSubActionId("" + subActionType.getCode());
        pointLogEntity.setSubAction(subActionType.getName());
        // Status and message are stored as given; a null message is stored as null.
        pointLogEntity.setActionStatus(status);
        pointLogEntity.setActionMessage(message);

        return pointLogEntity;
    }

    /**
     * 功能描述：行为详细信息的点日志.
     *
     * @param actionType 行为类型
     * @param status     动作结果
     * @param message    行为描述
     */
    public KSPointLogEntity buildActionLog(final ActionType actionType, final KSPointLogEntity.NoxActionStatus status, final String message) {
        // Same as buildSubActionLog minus the sub-action fields, which stay unset.
        KSPointLogEntity pointLogEntity = new KSPointLogEntity();
        fillCommonFields(pointLogEntity);
        pointLogEntity.setLogType(KSPointLogEntity.NoxLogType.SDK);
        pointLogEntity.setActionType(KSPointLogEntity.NoxActionType.SDK);
        pointLogEntity.setActionGroup(UUID.randomUUID().toString());
        pointLogEntity.setActionId("" + actionType.getCode());
        pointLogEntity.setAction(actionType.getName());
        pointLogEntity.setActionStatus(status);
        pointLogEntity.setActionMessage(message);

        return pointLogEntity;
    }

    /**
     * 功能描述：发送点日志.
     *
     * @param pointLogEntity 点日志
     */
    public void report(final KSPointLogEntity pointLogEntity) {
        // Sends with a callback whose handlers do nothing, so the result is discarded.
        reportWithListener(pointLogEntity, new ResponseCallback<KSPointLogEntity>() {
            @Override
            public void onSuccess(PagedResponse<KSPointLogEntity> response) {

            }

            @Override
            public void onFailure(PagedResponse<KSPointLogEntity> response) {

            }
        });
    }

    /**
     * 功能描述：发送点日志.
     *
     * @param pointLogEntity 点日志
     * @param callback       回调监听
     */
    public void reportWithListener(KSPointLogEntity pointLogEntity, ResponseCallback<KSPointLogEntity> callback) {
        // Refills the common fields on the given entity. An entity from buildPointLog or
        // buildActionLog therefore gets a new stime and current device, game and SDK values. Role
        // fields are replaced only when a role is set, and action fields set earlier are
        // untouched.
        fillCommonFields(pointLogEntity);
        // A null callback is replaced with a no-op one so that sendPointLog always registers a
        // callback.
        if (callback == null) {
            callback = new ResponseCallback<KSPointLogEntity>() {
                @Override
                public void onFailure(PagedResponse<KSPointLogEntity> response) {

                }

                @Override
                public void onSuccess(PagedResponse<KSPointLogEntity> response) {

                }
            };
        }
        sendPointLog(pointLogEntity, callback);
    }

    /**
     * Does not fill the common fields; reportWithListener adds them when sending. Both params and
     * its actionType must be non-null, since both are dereferenced.
     */
    public void fillActionInfo(KSPointLogEntity pointLogEntity, ActionParams params) {
        pointLogEntity.setActionType(KSPointLogEntity.NoxActionType.SDK);
        pointLogEntity.setLogType(KSPointLogEntity.NoxLogType.SDK);

        // Group id and group name come from params, so a null group id leaves the log with no
        // group.
        pointLogEntity.setActionGroup(params.getGroupId());
        pointLogEntity.setActionGroupName(params.getGroupName());
        pointLogEntity.setActionId("" + params.getActionType().getCode());
        pointLogEntity.setAction(params.getActionType().getName());
        // Status is always SUCCESS here, whatever params holds.
        pointLogEntity.setActionStatus(KSPointLogEntity.NoxActionStatus.SUCCESS);

        // The remaining action fields are copied unchanged, nulls included.
        pointLogEntity.setActionCategory(params.getCategory());
        pointLogEntity.setActionKey(params.getKey());
        pointLogEntity.setActionValue(params.getValue());
        pointLogEntity.setActionResult(params.getResult());
        pointLogEntity.setActionBefore(params.getBefore());
        pointLogEntity.setActionAfter(params.getAfter());
        pointLogEntity.setActionMessage(params.getMessage());
    }

    /**
     * 上报日志 使用自己的回调
     *
     * @param pointLogEntity 点日志
     * @param apiCallback    上报完成后的回调，0 成功、1 失败
     */
    public void reportWithCallback(KSPointLogEntity pointLogEntity, final ApiCallback apiCallback) {
        // Maps the request outcome onto an ApiResponse code, 1 for failure and 0 for success, and
        // discards the PagedResponse. apiCallback must be non-null because it is called directly.
        reportWithListener(pointLogEntity, new ResponseCallback<KSPointLogEntity>() {
            @Override
            public void onFailure(PagedResponse<KSPointLogEntity> response) {
                // Only the code is set on the response; no entity or message is passed along.
                ApiResponse<KSPointLogEntity> apiResponse = new ApiResponse<KSPointLogEntity>(1);
                apiCallback.finish(apiResponse);
            }

            @Override
            public void onSuccess(PagedResponse<KSPointLogEntity> response) {
                ApiResponse<KSPointLogEntity> apiResponse = new ApiResponse<KSPointLogEntity>(0);
                apiCallback.finish(apiResponse);
            }

        });
    }


    /**
     * 操作类型
     */
    public enum ActionType {
        /**
         * 初始化
         */
        INIT(1001, "init"),

        /**
         * 手机注册
         */
        PREGISTER(1002, "phone_register"),

        /**
         * 登录
         */
        LOGIN(1003, "login"),

        /**
         * 后置登录
         */
        POST_LOGIN(1004, "post_login"),

        /**
         * 用户绑定
         */
        USER_BIND(1005, "user_bind"),

        /**
         * 找回密码
         */
        FIND_PASSWORD(1006, "find_password"),

        /**
         * 更改密码
         */
        MODIFY_PASSWORD(1007, "modify_password"),

        /**
         * 充值
         */
        RECHARGE(1008, "recharge"),

        /**
         * 消费
         */
        CONSUME(1009, "consume"),

        /**
         * 注销
         */
        LOGOUT(1010, "logout"),

        /**
         * 崩溃信息
         */
        CRASH(1011, "crash"),

        /**
         * 升级信息
         */
        UPGRADE(1012, "upgrade"),

        /**
         * 创建角色
         */
        CREATE_ROLE(1013, "create_role"),

        /**
         * 进入游戏
         */
        ENTRY_GAME(1014, "entry_game"),

        /**
         * 退出游戏
         */
        EXIT_GAME(1015, "exit_game"),

        /**
         * 切换账号
         */
        SWITCH_ACCOUNT(1016, "switch_account"),

        // 游戏行为
        /**
         * 升级
         */
        LEVEL_UP(2001, "level_up"),

        /**
         * VIP等级提升
         */
        VIP_LEVEL_UP(2002, "vip_level_up"),

        /**
         * 转职业
         */
        ROLE_CHANGED(2003, "role_changed"),

        /**
         * 使用物品
         */
        ITEM_USE(2004, "item_use"),

        /**
         * 获得物品
         */
        ITEM_GAIN(2005, "item_gain"),

        /**
         * 虚拟货币购买
         */
        BALANCE_BUY(2006, "balance_buy"),

        /**
         * 虚拟货币消费
         */
        BALANCE_USE(2007, "balance_use"),

        /**
         * 关卡开启
         */
        MISSION_START(2008, "mission_start"),

        /**
         * 关卡完成
         */
        MISSION_COMPLETED(2009, "mission_completed"),

        /**
         * 关卡未完成
         */
        MISSION_FAILED(2010, "mission_failed"),

        /**
         * 竞技场开启
         */
        ARENA_OPEN(2011, "arena_open"),

        /**
         * 竞技场升级
         */
        ARENA_UPGRADE(2012, "arena_upgrade"),

        /**
         * 竞技场排行改变
         */
        ARENA_RANKING_CHANGED(2013, "arena_ranking_changed"),

        /**
         * 战斗开始
         */
        BATTLE_START(2014, "battle_start"),

        /**
         * 战斗完成
         */
        BATTLE_COMPLETED(2015, "battle_completed"),

        /**
         * 战斗未完成
         */
        BATTLE_FAILED(2016, "battle_failed"),

        /**
         * 添加好友
         */
        FRIEND_ADD(2017, "friend_add"),

        /**
         * 删除好友
         */
        FRIEND_REMOVE(2018, "friend_remove"),

        /**
         * 移动到黑名单
         */
        FRIEND_MOVE_INTO_BLACK_LIST(2019, "friend_move_into_black_list"),

        /**
         * 移动出黑名单
         */
        FRIEND_MOVE_OUT_BLACK_LIST(2020, "friend_move_out_black_list"),

        /**
         * 好友关系变化
         */
        FRIEND_NEXUS_CHANGED(2021, "friend_nexus_changed"),

        /**
         * 道具买入
         */
        DEAL_BUY(2022, "deal_buy"),

        /**
         * 道具卖出
         */
        DEAL_SALE(2023, "deal_sale");


        /**
         * Numeric code sent as the actionId string. Codes from 1001 cover SDK actions, and codes
         * from 2001 cover the game actions marked in the list.
         */
        private int code;
        /**
         * Lowercase name, sent as the action field and returned by toString.
         */
        private String name;

        /**
         * Each constant fixes its code and name at declaration, and no method reassigns them.
         */
        ActionType(final int code, final String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the lowercase name instead of the constant name, so string concatenation and
         * logging yield "level_up" rather than "LEVEL_UP".
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * 子操作类型
     */
    public enum SubActionType {
        /**
         * Sub-action codes start with 1002, the code of ActionType.PREGISTER, followed by a
         * two-digit index.
         */
        PHONE_REGISTER(100201, "phone_register"),
        USERNAME_REGISTER(100202, "username_register"),
        CREATE_GUEST(100203, "create_guest");

        /**
         * buildSubActionLog sends code and name as subActionId and subAction.
         */
        private int code;
        private String name;

        SubActionType(final int code, final String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * As in ActionType, returns the lowercase name.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Mutable carrier for fillActionInfo in which every field starts null. Only actionType must be
     * set before use, because fillActionInfo reads its code and name.
     */
    public static class ActionParams {
        /**
         * Copied unchanged to actionGroup, so callers choose the group id, unlike the random UUID
         * from the build methods.
         */
        private String groupId;
        private String groupName;
        private ActionType actionType;
        private String category;
        private String key;
        private String value;
        private String result;
        private String before;
        private String after;
        private String message;

        public String getGroupId() {
            return groupId;
        }

        public void setActionType(ActionType actionType) {
            this.actionType = actionType;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public ActionType getActionType() {
            return actionType;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getCategory() {
            return category;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getValue() {
            return value;
        }

        public void setBefore(String before) {
            this.before = before;
        }

        public String getResult() {
            return result;
        }

        public void setAfter(String after) {
            this.after = after;
        }

        public String getBefore() {
            return before;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getAfter() {
            return after;
        }

        public String getMessage() {
            return message;
        }
    }
}
