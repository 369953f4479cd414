package com.telvovex.sdk.export.listener;

/**
 * The answer a game listener gets: a status code (0 or a 1xxx code), its message and, where the
 * call has one, the resulting entity.
 */
public class NoxEvent<T> {

	private int code;
	private String message;
	private T object;

	public NoxEvent() {
	}

	public NoxEvent(int code) {
		this.code = code;
	}

	public NoxEvent(int code, String message) {
		this.code = code;
		this.message = message;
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

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return "NoxEvent{code=" + code + ", message=" + message + ", object=" + object + "}";
	}
}
