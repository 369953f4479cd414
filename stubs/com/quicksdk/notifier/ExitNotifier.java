// Stand-in for the channel SDK's (QuickSDK) exit notifier interface.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
}
