package com.telvovex.sdk.common.result;

import android.content.Context;

import com.telvovex.sdk.common.api.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A result waiting to be delivered: the callback plus the code, message, entity and data a worker
 * filled in. It travels as a Handler message's obj and is answered on the handler's thread with
 * {@link #dispatch(ApiResponse)}.
 */
public class PendingCallback<T> {

	private int code;
	private String message;
	private T entity;
	private T data;
	private Context context;
	private ApiCallback<T> callback;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public PendingCallback(ApiCallback<T> callback) {
		this.callback = callback;
	}

	public PendingCallback(T entity, ApiCallback<T> callback) {
		this.entity = entity;
		this.callback = callback;
	}

	public PendingCallback(Context context, T entity, ApiCallback<T> callback) {
		this.context = context;
		this.entity = entity;
		this.callback = callback;
	}

	public PendingCallback(int code, T entity, ApiCallback<T> callback) {
		this.code = code;
		this.entity = entity;
		this.callback = callback;
	}

	public ApiCallback<T> getCallback() {
		return callback;
	}

	public Context getContext() {
		return context;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getEntity() {
		return entity;
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	/** The code and message set here, with the data (or, when none was set, the entity). */
	public ApiResponse<T> toResponse() {
		ApiResponse<T> response = new ApiResponse<T>(code, message);
		response.setData(data != null ? data : entity);
		return response;
	}

	/** Hands the answer to the callback, if there is one. */
	public void dispatch(ApiResponse<T> response) {
		if (callback != null) {
			callback.finish(response);
		}
	}
}
