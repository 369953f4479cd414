// Stand-in for the channel SDK's (QuickSDK) Application base: a plain Application.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
