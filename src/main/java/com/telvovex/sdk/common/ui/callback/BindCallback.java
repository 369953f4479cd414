package com.telvovex.sdk.common.ui.callback;

import com.telvovex.sdk.common.result.ApiResponse;

/**
 * Steps of binding a telephone from a screen. Override what is needed.
 */
public abstract class BindCallback<T> {

    public void onStart() {
    }

    public void onSuccess(ApiResponse<T> response) {
    }

    public void onFailure() {
    }

    public void onCancel() {
    }

    public void onFinish() {
    }
}
