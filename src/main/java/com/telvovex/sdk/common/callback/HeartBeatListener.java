package com.telvovex.sdk.common.callback;

import com.telvovex.sdk.common.result.ApiResponse;

/**
 * Hears a repeating job (online report, pay result polling, a pay channel): each state has its own
 * hook; a listener overrides the ones it cares about.
 */
public abstract class HeartBeatListener<T> {

	public void onSuccess(ApiResponse<T> response) {
	}

	public void onFailure(ApiResponse<T> response) {
	}

	public void onPending(ApiResponse<T> response) {
	}

	public void onCancel(ApiResponse<T> response) {
	}

	public void onUpdate(ApiResponse<T> response) {
	}

	public void onFinish(ApiResponse<T> response) {
	}
}
