package com.telvovex.sdk.common.api;

import com.telvovex.sdk.common.result.ApiResponse;

/** Hears the one answer of an SDK call. */
public interface ApiCallback<T> {
	void finish(ApiResponse<T> response);
}
