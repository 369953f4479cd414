// Stand-in for the channel SDK's (QuickSDK) login notifier interface.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);
}
