package com.telvovex.sdk.common.callback;

import com.telvovex.sdk.common.response.PagedResponse;

/** Hears a server task: onSuccess when the status is 0, onFailure otherwise (main thread). */
public interface ResponseCallback<T> {
	void onSuccess(PagedResponse<T> response);

	void onFailure(PagedResponse<T> response);
}
