package com.telvovex.sdk.ui.ball.controller;

import android.content.Context;

/**
 * The float ball as DialogManager drives it. States: 1 show, 5 dock, 12 hide.
 */
public interface BallController {

    void init(Context context);

    void onConfigurationChanged();

    void onDestroy();

    void updateUI(int ballState);
}
