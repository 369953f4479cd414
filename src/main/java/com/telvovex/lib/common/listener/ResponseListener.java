package com.telvovex.lib.common.listener;

import com.telvovex.lib.common.ApiResult;

/** Hears an ApiTask: onSuccess for code 0, onFailure otherwise. */
public interface ResponseListener<V> {
	void onSuccess(ApiResult<V> result);

	void onFailure(ApiResult<V> result);
}
