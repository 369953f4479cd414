// Stand-in for the channel SDK's (QuickSDK) account calls. Sign-in is not rebuilt: login signs in a
// local account with a fresh token; the role info last sent is kept for a run or test to read.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();
    public UserInfo userInfo;
    public GameRoleInfo lastRoleInfo;
    public boolean lastIsCreate;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        userInfo = new UserInfo("local-" + activity.getPackageName(), UUID.randomUUID().toString());
        if (QuickSDK.getInstance().loginNotifier != null) {
            QuickSDK.getInstance().loginNotifier.onSuccess(userInfo);
        }
    }

    public void logout(Activity activity) {
        userInfo = null;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        lastRoleInfo = roleInfo;
        lastIsCreate = isCreate;
    }
}
