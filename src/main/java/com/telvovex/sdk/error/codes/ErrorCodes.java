package com.telvovex.sdk.error.codes;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own status codes and the text shown for them. Server codes not listed here are passed
 * on with the server's own message.
 */
public final class ErrorCodes {

	public static final int SUCCESS = 0;
	public static final int PARSE_FAILED = 1;
	public static final int BAD_RESPONSE = 4;
	public static final int BAD_SIGN = 5;
	public static final int NETWORK_ERROR = 1001;
	public static final int TIMEOUT = 1002;
	public static final int NOT_INIT = 1003;
	public static final int INITIALIZING = 1004;
	public static final int INIT_SUCCESS = 1005;
	public static final int INIT_FAILED = 1006;
	public static final int NO_TOKEN = 1009;

	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static {
		MESSAGES.put(SUCCESS, "成功");
		MESSAGES.put(PARSE_FAILED, "数据解析失败");
		MESSAGES.put(BAD_RESPONSE, "服务器繁忙，请稍后再试！");
		MESSAGES.put(BAD_SIGN, "数据签名校验失败");
		MESSAGES.put(NETWORK_ERROR, "网络异常，请重试");
		MESSAGES.put(TIMEOUT, "网络请求超时，请重试");
		MESSAGES.put(NOT_INIT, "SDK尚未初始化");
		MESSAGES.put(INITIALIZING, "SDK正在初始化");
		MESSAGES.put(INIT_SUCCESS, "初始化成功");
		MESSAGES.put(INIT_FAILED, "初始化失败");
		MESSAGES.put(NO_TOKEN, "登录已失效，请重新登录");
	}

	private ErrorCodes() {
	}

	/** Text for a code; "错误码:<code>" for a code the SDK doesn't know. */
	public static String getMessage(int code) {
		String message = MESSAGES.get(code);
		return message != null ? message : "错误码:" + code;
	}

	/** The status a response carries for one of the SDK's own checks (e.g. 5, bad sign). */
	public static Integer getErrorCode(int check) {
		return MESSAGES.containsKey(check) ? check : PARSE_FAILED;
	}
}
