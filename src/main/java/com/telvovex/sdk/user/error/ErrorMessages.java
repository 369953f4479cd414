/*
 * Maps account result codes to user-facing texts through a static table that is filled once when
 * the class loads. getMessage looks a code up and falls back to a generic failure text that embeds
 * the code. Several codes share one text, for example 1144, 1304 and 1406.
 */
package com.telvovex.sdk.user.error;

import java.util.HashMap;
import java.util.Map;

/**
 * User-facing texts for the account result codes.
 */
public class ErrorMessages {
	/**
	 * Written only in the static block and only read afterwards, so every lookup sees the same
	 * fixed table.
	 */
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static {
		MESSAGES.put(1103, "初始化失败，请稍后重试");
		MESSAGES.put(1111, "正在登录中");
		MESSAGES.put(1112, "登录失败，请稍后重试");
		MESSAGES.put(1113, "登录已过期，请重新登录");
		MESSAGES.put(1114, "登录已失效，请重新登录");
		MESSAGES.put(1115, "用户名或密码错误");
		MESSAGES.put(1116, "登录已取消");
		MESSAGES.put(1117, "账号已被冻结");
		MESSAGES.put(1118, "登录已失效，请重新登录");
		MESSAGES.put(1122, "没有可自动登录的账号");
		MESSAGES.put(1131, "获取用户信息失败");
		MESSAGES.put(1132, "删除账号失败");
		MESSAGES.put(1141, "绑定手机失败");
		MESSAGES.put(1142, "该账号已绑定手机");
		MESSAGES.put(1143, "该手机号已被其他账号绑定");
		MESSAGES.put(1144, "验证码错误");
		MESSAGES.put(1145, "注册失败");
		MESSAGES.put(1304, "验证码错误");
		MESSAGES.put(1305, "该手机号已注册");
		MESSAGES.put(1405, "找回密码失败");
		MESSAGES.put(1406, "验证码错误");
		MESSAGES.put(1407, "该手机号未注册");
		MESSAGES.put(1451, "验证码发送失败");
		MESSAGES.put(1452, "验证码发送过于频繁，请稍后再试");
		MESSAGES.put(1490, "该手机号已注册");
		MESSAGES.put(1491, "该手机号未注册");
	}

	/**
	 * Never returns null: an unlisted code such as 9999 yields the generic failure text with
	 * "(9999)" appended.
	 */
	public static String getMessage(int code) {
		String message = MESSAGES.get(code);
		return message != null ? message : "操作失败(" + code + ")";
	}
}
