package com.xq;

import com.quicksdk.QuickSdkApplication;

/**
 * 如果修改了 AndroidManifest.xml 里的 Application name 属性，
 * 需要让该 Application 继承 QuickSdkApplication
 *
 */
public class GameApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        // Calling super lets QuickSdkApplication run its own startup before anything added here.
        super.onCreate();
    }

}
