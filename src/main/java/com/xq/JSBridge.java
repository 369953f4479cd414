/*
 * Connects the game's script layer to the Android SDK for login, role reporting, payment, logout
 * and exit. The script side calls these static methods with JSON strings, which are parsed into
 * GameRoleInfo or OrderInfo objects and handed to the SDK's User, Payment and Sdk singletons,
 * using MainActivity.instance as the context. Results go back to the script by building a
 * JavaScript call string and running it through ConchJNI.RunJS. UI-facing setters post their work
 * to a main-looper Handler, and hideLoadingView needs mMainActivity to be assigned first.
 */
package com.xq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//快速SDK相关-------------------------------

public class JSBridge {

    /**
     * Runnables posted here run on the main thread, whichever thread calls the bridge method.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper()); // 主UI线程的Handler
    /**
     * This is a separate field from MainActivity.instance, and only hideLoadingView reads it, so
     * it must be set before the script calls that method.
     */
    public static MainActivity mMainActivity = null;

    /**
     * Only starts the SDK login through MainActivity.instance; nothing else is set up here.
     */
    public static void callSDKInit() {
        System.out.println("GameApp SDK初始化");
        // 调用SDK登录
        MainActivity.instance.sdkLogin();

    }

    /**
     * Produces a call such as window.sdkImpl.onLoginCallback('{"uid":"42","token":"t",...}'), with
     * the JSON wrapped in single quotes so the script receives one string argument that it can
     * parse.
     */
    public static void loginCallback(String uid, String token, String productCode, String channelCode) {

        StringBuilder cmd = new StringBuilder("window.sdkImpl.onLoginCallback(");
        JSONObject temp = new JSONObject();
        try {
            temp.put("uid", uid);
            temp.put("token", token);
            temp.put("productCode", productCode);
            temp.put("channelCode", channelCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cmd.append("'" + temp.toString() + "'");
        cmd.append(')');
        ConchJNI.RunJS(cmd.toString());
    }

    /**
     * Role creation passes isCreate as true; entering a scene and levelling up send the same
     * payload with false.
     */
    public static void callRoleCreate(String roleInfo) {
        setGameRoleInfo(roleInfo, true);
        System.out.println("GameApp SDK创建角色");
    }

    public static void callEnterScene(String roleInfo) {
        setGameRoleInfo(roleInfo, false);
        System.out.println("GameApp SDK进入场景");
    }

    public static void callRoleUplevel(String roleInfo) {
        setGameRoleInfo(roleInfo, false);
        System.out.println("GameApp SDK角色升级");
    }

    /**
     * Every key read below must be present, because getString throws on a missing key, and the
     * catch then skips the SDK call entirely. Numeric JSON values are turned into strings, so
     * "level":30 is stored as "30".
     */
    public static void setGameRoleInfo(String roleInfo, boolean isCreate) {
        try {
            JSONObject jsonObj = new JSONObject(roleInfo);
            //创建角色信息的实体
            GameRoleInfo gameRoleInfo = new GameRoleInfo();

            gameRoleInfo.setServerID(jsonObj.getString("serverID"));
            gameRoleInfo.setServerName(jsonObj.getString("serverName"));
            gameRoleInfo.setGameRoleName(jsonObj.getString("roleName"));
            gameRoleInfo.setGameRoleID(jsonObj.getString("roleID"));
            gameRoleInfo.setGameBalance(jsonObj.getString("balance"));
            gameRoleInfo.setVipLevel(jsonObj.getString("vipLevel"));
            gameRoleInfo.setGameUserLevel(jsonObj.getString("level"));
            gameRoleInfo.setPartyName(jsonObj.getString("partyName"));
            gameRoleInfo.setRoleCreateTime(jsonObj.getString("roleCreateTime")); //角色创建时间
            gameRoleInfo.setPartyId(jsonObj.getString("partyId"));//帮派ID
            gameRoleInfo.setGameRoleGender(jsonObj.getString("roleGender"));//角色性别
            gameRoleInfo.setGameRolePower(jsonObj.getString("rolePower")); //角色战力
            gameRoleInfo.setPartyRoleId(jsonObj.getString("partyRoleId"));    //角色在帮派中的ID
            gameRoleInfo.setPartyRoleName(jsonObj.getString("partyRoleName"));//角色在帮派中的名称
            gameRoleInfo.setProfessionId(jsonObj.getString("professionId"));//角色职业ID
            gameRoleInfo.setProfession(jsonObj.getString("profession"));//角色职业名称
            // The friend list is a fixed value and is not read from roleInfo.
            gameRoleInfo.setFriendlist("无");//游戏好友关系列表

            //调用SDK接口提交用户角色信息
            User.getInstance().setGameRoleInfo(MainActivity.instance, gameRoleInfo, isCreate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a smaller set of role keys than setGameRoleInfo, just the nine read here, plus a
     * separate order JSON. Both are parsed before pay is called, so a bad field in either one
     * means no payment starts.
     */
    public static void callPay(final String gameRoleInfo, final String payInfo) {
        try {
            System.out.println("JSBridge callPay: " + payInfo);
            //json转换创建角色实体
            JSONObject roleJson = new JSONObject(gameRoleInfo);
            GameRoleInfo roleInfo = new GameRoleInfo();
            roleInfo.setServerID(roleJson.getString("serverID"));
            roleInfo.setServerName(roleJson.getString("serverName"));
            roleInfo.setGameRoleName(roleJson.getString("roleName"));
            roleInfo.setGameRoleID(roleJson.getString("roleID"));
            roleInfo.setGameUserLevel(roleJson.getString("level"));
            roleInfo.setVipLevel(roleJson.getString("vipLevel"));
            roleInfo.setGameBalance(roleJson.getString("balance"));
            roleInfo.setPartyName(roleJson.getString("partyName"));
            roleInfo.setRoleCreateTime(roleJson.getString("roleCreateTime")); //角色创建时间

            //json转换订单实体
            JSONObject orderJson = new JSONObject(payInfo);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setCpOrderID(orderJson.getString("orderID"));
            orderInfo.setGoodsName(orderJson.getString("goodsName"));
            // getInt coerces numeric values, so a count of 6.5 or "6" both become 6.
            orderInfo.setCount(orderJson.getInt("count"));
            orderInfo.setAmount(orderJson.getInt("amount"));
            orderInfo.setGoodsID(orderJson.getString("goodsID"));
            orderInfo.setGoodsDesc(orderJson.getString("goodsDesc"));
            orderInfo.setPrice(0.1);
            orderInfo.setExtrasParams(orderJson.getString("extrasParams"));  //透传字段
            //调用支付接口
            Payment.getInstance().pay(MainActivity.instance, orderInfo, roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void callLogout() {
        User.getInstance().logout(MainActivity.instance);
    }

    /**
     * When the SDK configuration asks for its own exit dialog, exit is called at once. Otherwise a
     * local confirm dialog is shown, and only the positive button calls exit; the negative button
     * has no listener and simply dismisses the dialog.
     */
    public static void callExit() {

        //查询参数配置信息，判断是否显示游戏退出框
        if (QuickSDK.getInstance().isShowExitDialog()) {
            //显示SDK退出框
            Sdk.getInstance().exit(MainActivity.instance);
        } else {
            new AlertDialog.Builder(MainActivity.instance)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //显示SDK退出框
                            Sdk.getInstance().exit(MainActivity.instance);
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
    }

    /**
     * The string argument is ignored, and the call goes to mMainActivity rather than
     * MainActivity.instance.
     */
    public static void hideLoadingView(String str) {
        System.out.println("js调用java接口：hideLoadingView");
        mMainActivity.hideLoadingView();
    }

    public static void hideSplash() {
        // The runnable has an empty body, so all this call does is queue an empty task on the main
        // thread.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void setFontColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Runs on the main thread and reads each entry with getString. A JSONException stops the copy
     * and is only printed.
     */
    public static void setTips(final JSONArray tips) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] tips_array = new String[tips.length()];
                    for (int i = 0; i < tips.length(); ++i) {
                        tips_array[i] = tips.getString(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void bgColor(final String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void loading(final int val) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showTextInfo(final boolean val) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //测试字符串
    public static String testString(String text) {
        // Logs the input and always returns the same fixed string, whatever text is passed in.
        Log.d("JSBridge", "java: " + text);
        return "LayaBox";
    }

    //测试数值
    public static double testNumber(double number) {
        // The argument is only logged; the method always returns 512.
        Log.d("JSBridge", "java: " + number);
        return 512;
    }

    //测试布尔值
    public static boolean testBool(boolean b) {
        Log.d("JSBridge", "java: " + b);
        // Returns the negation of the input, so true comes back as false.
        return !b;
    }
}
