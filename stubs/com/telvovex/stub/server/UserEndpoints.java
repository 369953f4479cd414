// Stands in for the SDK vendor's passport and account server (authorize, access token, register, guest, profile, login init, heartbeat, launch activities) on the SdkServer stand-in.
package com.telvovex.stub.server;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * The account routes. Registered users live in SdkServer.users (uid -> record with uid, userName,
 * password, telephone, email, nickName, userType, accessToken) and their access tokens in
 * SdkServer.tokens, so other areas find the user of a request with SdkServer.userByToken.
 *
 * authorize hands out a request token and the public half of this server's own RSA key pair; the
 * client encrypts the login password with it and accesstoken_v2 decrypts it with the private half.
 * SMS codes are made here per phone; a test reads them with {@link #lastCode(String)}.
 *
 * Replies keep the shapes the SDK parses: the passport calls answer flat JSON (a failure carries
 * message_id + message_content, a success none), the guest call answers {errNum, errMsg,
 * transdata}, the heartbeat calls the usual envelope.
 *
 * Test hooks (static, on the server started last): lastCode, limitOnline, addLaunchActivity,
 * addLoginActivity.
 */
public class UserEndpoints {
	/** accountType / userType values: phone, guest, user name. */
	static final int TYPE_PHONE = 11, TYPE_GUEST = 12, TYPE_NAME = 13;
	/** Lifetime the server gives its tokens, in seconds. */
	static final int EXPIRES = 7200;

	private static volatile State current;

	/** One server's account state, kept in SdkServer.store under "user.state". */
	static class State {
		final SdkServer server;
		final KeyPair keys;
		final Set<String> requestTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		/** phone -> last SMS code sent. */
		final Map<String, String> codes = new ConcurrentHashMap<String, String>();
		/** uid -> message the heartbeat refuses that user with. */
		final Map<String, String> limits = new ConcurrentHashMap<String, String>();
		/** Activities {position, actUrl} listed at game start, and those listed after login. */
		final List<JSONObject> launchActivities = new CopyOnWriteArrayList<JSONObject>();
		final List<JSONObject> loginActivities = new CopyOnWriteArrayList<JSONObject>();
		final SecureRandom random = new SecureRandom();
		int seq = 10000;

		State(SdkServer server) throws Exception {
			this.server = server;
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			keys = gen.generateKeyPair();
		}

		synchronized String nextUid() {
			return String.valueOf(++seq);
		}
	}

	public static void register(SdkServer s) throws Exception {
		final State st = new State(s);
		s.store.put("user.state", st);
		current = st;

		s.routePlain("/sso/o2/authorize", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return authorize(st, c);
			}
		});
		s.routePlain("/sso/o2/accesstoken_v2", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return accessToken(st, c);
			}
		});
		s.routePlain("/sso/o2/register", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return register(st, c);
			}
		});
		s.routePlain("/sso/o2/experience", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return guest(st, c);
			}
		});
		s.routePlain("/ws/account/userInfo", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return userInfo(st, c);
			}
		});
		s.routePlain("/ws/account/login/init", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return loginInit(st, c);
			}
		});
		SdkServer.Handler heartbeat = new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return heartbeat(st, c);
			}
		};
		s.route("/ws/heartbeat/initLogin", heartbeat);
		s.route("/ws/heartbeat/loginTime", heartbeat);
		s.route("/ws/heartbeat/loginRecord", heartbeat);
		s.routePlain("/ws/active/launch", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return new ArrayList<JSONObject>(st.launchActivities);
			}
		});
		s.routePlain("/ws/active/login/launch/info", new SdkServer.Handler() {
			public Object handle(SdkServer.Call c) throws Exception {
				return new ArrayList<JSONObject>(st.loginActivities);
			}
		});
	}

	// ---------------------------------------------------------------- test hooks

	/** The last SMS code the server sent to the phone, or null. */
	public static String lastCode(String phone) {
		State st = current;
		return st == null || phone == null ? null : st.codes.get(phone);
	}

	/** From now on the heartbeat refuses the user (e.g. an online-time limit) with this message. */
	public static void limitOnline(String uid, String message) {
		current.limits.put(uid, message);
	}

	/** Adds an activity the server lists at game start (/ws/active/launch). */
	public static void addLaunchActivity(String position, String actUrl) throws Exception {
		current.launchActivities.add(activity(position, actUrl));
	}

	/** Adds an activity the server lists after login (/ws/active/login/launch/info). */
	public static void addLoginActivity(String position, String actUrl) throws Exception {
		current.loginActivities.add(activity(position, actUrl));
	}

	private static JSONObject activity(String position, String actUrl) throws Exception {
		JSONObject item = new JSONObject();
		item.put("position", position);
		item.put("actUrl", actUrl);
		return item;
	}

	// ---------------------------------------------------------------- passport

	private static Object authorize(State st, SdkServer.Call c) throws Exception {
		String appId = c.param("client_id");
		if (appId == null || "".equals(appId) || "null".equals(appId)) {
			return refuse(100101, "应用不存在");
		}
		String token = "rt_" + UUID.randomUUID().toString().replace("-", "");
		st.requestTokens.add(token);
		JSONObject out = new JSONObject();
		out.put("request_token", token);
		out.put("expires", EXPIRES);
		out.put("publicKey", Base64.getEncoder().encodeToString(st.keys.getPublic().getEncoded()));
		return new SdkServer.Raw(out.toString());
	}

	private static Object accessToken(State st, SdkServer.Call c) throws Exception {
		if (!st.requestTokens.contains(String.valueOf(c.param("request_token")))) {
			return refuse(100203, "request_token已失效");
		}
		String name = c.param("username");
		JSONObject user = findByLogin(st, name);
		if (user == null) {
			return refuse(100302, "用户不存在");
		}
		String password = decrypt(st.keys.getPrivate(), c.param("password"));
		if (password == null || !password.equals(user.optString("password"))) {
			return refuse(100301, "密码错误");
		}
		return new SdkServer.Raw(tokenReply(st, user).toString());
	}

	private static Object register(State st, SdkServer.Call c) throws Exception {
		String method = String.valueOf(c.param("method"));
		if (!st.requestTokens.contains(String.valueOf(c.param("request_token")))) {
			return refuse(100203, "request_token已失效");
		}
		if ("validate_id".equals(method)) {
			JSONObject out = new JSONObject();
			out.put("isvalid", findByPhone(st, c.param("username")) == null);
			return new SdkServer.Raw(out.toString());
		}
		if ("send_validatecode".equals(method)) {
			String phone = c.param("username");
			if (!isPhone(phone)) {
				return refuse(100901, "手机号格式错误");
			}
			// No SMS is sent here: a random six-digit code (000000 to 999999, zero-padded) is only
			// stored for the phone, replacing any earlier code, so a test can read it with
			// lastCode and send it back in register_user, change_passwd or bind_mobile.
			st.codes.put(phone, String.format("%06d", st.random.nextInt(1000000)));
			JSONObject out = new JSONObject();
			out.put("is_success", true);
			return new SdkServer.Raw(out.toString());
		}
		if ("register_user".equals(method)) {
			String phone = c.param("username");
			if (!codeMatches(st, phone, c.param("validatecode"))) {
				return refuse(100303, "验证码错误");
			}
			if (findByLogin(st, phone) != null) {
				return refuse(100402, "该手机号已注册");
			}
			String password = c.param("password");
			if (password == null || password.length() < 6) {
				return refuse(100403, "密码长度不能少于6位");
			}
			st.codes.remove(phone);
			JSONObject user = newUser(st, phone, password, phone, TYPE_PHONE);
			return new SdkServer.Raw(tokenReply(st, user).toString());
		}
		if ("register_username".equals(method)) {
			String name = c.param("username");
			String password = c.param("password");
			if (name == null || "".equals(name) || "null".equals(name)) {
				return refuse(100404, "用户名不能为空");
			}
			if (findByLogin(st, name) != null) {
				return refuse(100402, "用户名已存在");
			}
			if (password == null || password.length() < 6) {
				return refuse(100403, "密码长度不能少于6位");
			}
			JSONObject user = newUser(st, name, password, null, TYPE_NAME);
			return new SdkServer.Raw(tokenReply(st, user).toString());
		}
		if ("change_passwd".equals(method)) {
			String phone = c.param("username");
			JSONObject user = findByPhone(st, phone);
			if (!codeMatches(st, phone, c.param("validatecode"))) {
				return refuse(100303, "验证码错误");
			}
			if (user == null) {
				return refuse(100402, "该手机号未注册");
			}
			String password = c.param("password");
			if (password == null || password.length() < 6) {
				return refuse(100403, "密码长度不能少于6位");
			}
			st.codes.remove(phone);
			user.put("password", password);
			JSONObject out = new JSONObject();
			out.put("is_modified", true);
			return new SdkServer.Raw(out.toString());
		}
		if ("bind_mobile".equals(method)) {
			JSONObject user = st.server.userByToken(c.param("access_token"));
			if (user == null || !user.optString("uid").equals(c.param("uid"))) {
				return refuse(100906, "登录已失效，请重新登录");
			}
			String phone = c.param("phone");
			if (user.optString("telephone", "").length() > 0) {
				return refuse(100905, "该账号已绑定手机");
			}
			if (!codeMatches(st, phone, c.param("validatecode"))) {
				return refuse(100303, "验证码错误");
			}
			if (findByLogin(st, phone) != null) {
				return refuse(100402, "该手机号已被其他账号绑定");
			}
			st.codes.remove(phone);
			user.put("telephone", phone);
			user.put("userType", TYPE_PHONE);
			JSONObject out = new JSONObject();
			out.put("is_binded", true);
			out.put("username", phone);
			return new SdkServer.Raw(out.toString());
		}
		if ("modify_passwd".equals(method)) {
			JSONObject user = st.server.userByToken(c.param("access_token"));
			if (user == null || !user.optString("uid").equals(c.param("uid"))) {
				return refuse(100906, "登录已失效，请重新登录");
			}
			String oldPassword = c.param("oldPasswd");
			boolean guest = user.optInt("userType") == TYPE_GUEST;
			boolean oldMissing = oldPassword == null || "".equals(oldPassword) || "null".equals(oldPassword);
			if (!(guest && oldMissing) && !user.optString("password").equals(oldPassword)) {
				return refuse(100301, "原密码错误");
			}
			String newPassword = c.param("newPasswd");
			if (newPassword == null || newPassword.length() < 6 || "null".equals(newPassword)) {
				return refuse(100403, "密码长度不能少于6位");
			}
			user.put("password", newPassword);
			return new SdkServer.Raw("{}");
		}
		return refuse(100001, "未知的请求方法");
	}

	private static Object guest(State st, SdkServer.Call c) throws Exception {
		JSONObject out = new JSONObject();
		if (!"generate_user".equals(c.param("method"))) {
			out.put("errNum", 100001);
			out.put("errMsg", "未知的请求方法");
			return new SdkServer.Raw(out.toString());
		}
		if (!st.requestTokens.contains(String.valueOf(c.param("request_token")))) {
			out.put("errNum", 100203);
			out.put("errMsg", "request_token已失效");
			return new SdkServer.Raw(out.toString());
		}
		String uid = st.nextUid();
		String password = Long.toString(Math.abs(st.random.nextLong()), 36);
		JSONObject user = newUser(st, "guest" + uid, password, null, TYPE_GUEST, uid);
		JSONObject token = tokenReply(st, user);
		JSONObject transdata = new JSONObject();
		transdata.put("userName", user.getString("userName"));
		transdata.put("password", password);
		transdata.put("uid", uid);
		transdata.put("access_token", token.getString("access_token"));
		transdata.put("expires", EXPIRES);
		out.put("errNum", 0);
		out.put("errMsg", "");
		out.put("transdata", transdata);
		return new SdkServer.Raw(out.toString());
	}

	// ---------------------------------------------------------------- account

	private static Object userInfo(State st, SdkServer.Call c) throws Exception {
		JSONObject user = st.server.userByToken(c.param("access_token"));
		if (user == null || !user.optString("uid").equals(c.param("uid"))) {
			return refuse(100204, "access_token已失效");
		}
		JSONObject out = new JSONObject();
		out.put("uid", user.getString("uid"));
		out.put("username", user.optString("userName"));
		out.put("loginName", user.optString("userName"));
		out.put("nickName", user.optString("nickName", user.optString("userName")));
		out.put("phone", user.optString("telephone", ""));
		out.put("email", user.optString("email", ""));
		out.put("accountType", user.optInt("userType"));
		return new SdkServer.Raw(out.toString());
	}

	private static Object loginInit(State st, SdkServer.Call c) throws Exception {
		JSONObject sent = c.user();
		JSONObject user = sent == null ? null : st.server.userByToken(sent.optString("accessToken", null));
		if (user != null) {
			user.put("loginInitCount", user.optInt("loginInitCount") + 1);
		}
		return new SdkServer.Raw("{}");
	}

	/** initLogin, loginTime and loginRecord: the token must belong to the uid, and the user must not be limited. */
	private static Object heartbeat(State st, SdkServer.Call c) throws Exception {
		String token = c.param("accessToken");
		if (token == null) {
			token = c.token();
		}
		JSONObject user = st.server.userByToken(token);
		if (user == null || (c.param("uid") != null && !user.optString("uid").equals(c.param("uid")))) {
			throw new SdkServer.Fail(10101, "登录已失效，请重新登录");
		}
		String limit = st.limits.get(user.getString("uid"));
		if (limit != null) {
			throw new SdkServer.Fail(10150, limit);
		}
		user.put("lastOnline", System.currentTimeMillis());
		return null;
	}

	// ---------------------------------------------------------------- helpers

	/** A flat passport failure: message_id + message_content. */
	private static SdkServer.Raw refuse(int messageId, String message) throws Exception {
		JSONObject out = new JSONObject();
		out.put("message_id", messageId);
		out.put("message_content", message);
		return new SdkServer.Raw(out.toString());
	}

	private static JSONObject tokenReply(State st, JSONObject user) throws Exception {
		String old = user.optString("accessToken", null);
		if (old != null) {
			st.server.tokens.remove(old);
		}
		String token = "at_" + UUID.randomUUID().toString().replace("-", "");
		user.put("accessToken", token);
		st.server.tokens.put(token, user.getString("uid"));
		JSONObject out = new JSONObject();
		out.put("access_token", token);
		out.put("expires", EXPIRES);
		out.put("uid", user.getString("uid"));
		return out;
	}

	private static JSONObject newUser(State st, String userName, String password, String phone, int type) throws Exception {
		return newUser(st, userName, password, phone, type, st.nextUid());
	}

	private static JSONObject newUser(State st, String userName, String password, String phone, int type, String uid) throws Exception {
		JSONObject user = new JSONObject();
		user.put("uid", uid);
		user.put("userName", userName);
		user.put("password", password);
		user.put("telephone", phone == null ? "" : phone);
		user.put("userType", type);
		st.server.users.put(uid, user);
		return user;
	}

	/** A login name may be the user name, the bound phone or the email. */
	private static JSONObject findByLogin(State st, String name) {
		if (name == null || "".equals(name)) {
			return null;
		}
		for (JSONObject user : st.server.users.values()) {
			if (name.equals(user.optString("userName")) || name.equals(user.optString("telephone"))
					|| name.equals(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject findByPhone(State st, String phone) {
		if (phone == null || "".equals(phone)) {
			return null;
		}
		for (JSONObject user : st.server.users.values()) {
			if (phone.equals(user.optString("telephone"))) {
				return user;
			}
		}
		return null;
	}

	private static boolean codeMatches(State st, String phone, String code) {
		return phone != null && code != null && code.equals(st.codes.get(phone));
	}

	private static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** Base64 of RSA/ECB/PKCS1Padding, as the client's PublicKeyCipher writes it; null if it doesn't open. */
	private static String decrypt(PrivateKey key, String base64) {
		if (base64 == null || "".equals(base64)) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64.replace(' ', '+')));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
