// Stand-in for the channel SDK's (QuickSDK) init notifier interface.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
}
