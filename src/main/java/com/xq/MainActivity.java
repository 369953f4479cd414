/*
 * Hosts the game: it shows a full-screen black "loading" text view, then connects the channel
 * SDK's callbacks to JSBridge. When login succeeds, the user's UID and token, the product code and
 * the channel type go to JSBridge.loginCallback. When the exit flow succeeds, the activity
 * finishes. The static instance field and JSBridge.mMainActivity are set in onCreate, so code that
 * calls sdkLogin or hideLoadingView through them needs onCreate to have run first.
 */
package com.xq;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.xykj.swordwar.R;

/**
 * 游戏界面：承载游戏引擎和渠道SDK，游戏加载完成前显示加载视图
 */
public class MainActivity extends Activity {

    public static MainActivity instance = null;
    public static final String PRODUCT_CODE = "swordwar";
    public static final String PRODUCT_KEY = "swordwar";
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static references give other code this activity without a Context of its own; each
        // new onCreate overwrites them.
        instance = this;
        JSBridge.mMainActivity = this;

        FrameLayout root = new FrameLayout(this);
        TextView loading = new TextView(this);
        loading.setText(R.string.loading);
        loading.setTextColor(Color.WHITE);
        loading.setBackgroundColor(Color.BLACK);
        loading.setGravity(Gravity.CENTER);
        loadingView = loading;
        root.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // All three notifiers are registered before init is called.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                System.out.println("GameApp 渠道SDK初始化成功");
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The channel type is a number and is turned into a string for the bridge.
                JSBridge.loginCallback(userInfo.getUID(), userInfo.getToken(), PRODUCT_CODE,
                        String.valueOf(QuickSDK.getInstance().getChannelType()));
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                finish();
            }
        });
        Sdk.getInstance().init(this, PRODUCT_CODE, PRODUCT_KEY);
    }

    public void sdkLogin() {
        User.getInstance().login(this);
    }

    /**
     * Changes to a view must run on the UI thread, so this posts the work there. Callers on other
     * threads can then hide the loading view. GONE also frees the space the view held in the
     * layout.
     */
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
