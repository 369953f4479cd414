/*
 * Application subclass whose onCreate only runs the framework's default startup.
 */
package demo;

import android.app.Application;

public class MainApplication extends Application {

    private final String TAG = "MainApplication";

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
