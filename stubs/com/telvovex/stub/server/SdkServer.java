// Stand-in for the SDK's servers (passport, pay, log, heartbeat, config, upgrade, QR, bundles): a plain loopback HTTP server.
package com.telvovex.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvovex.sdk.common.encrypt.EncryptFactory;
import com.telvovex.sdk.common.encrypt.Encryptor;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers the requests the SDK sends, in the envelope the SDK parses (KSResponseResult: errNum,
 * message, contentBody, sign, pageNum, pageSize, totalRecords, totalPage), encrypting contentBody
 * with the project's own Encryptor under (appKey, accessToken) and signing it with DigestUtils.sign
 * over the list's toString(), as PagedResponse.verifySign checks it. Each area adds its routes
 * from its own XxxEndpoints.register(SdkServer).
 */
public class SdkServer {

	/** The setting the SDK's HttpClient reads to send its fixed hosts here. */
	public static final String URL_PROPERTY = "telvovex.server.url";

	public interface Handler {
		Object handle(Call c) throws Exception;
	}

	public interface RawHandler {
		void handle(HttpExchange ex, Call c) throws Exception;
	}

	/** A refusal: the envelope carries errNum = code and message = msg. */
	public static class Fail extends Exception {
		public final int code;

		public Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A reply written as-is (JSON text), for the calls that don't use the envelope. */
	public static class Raw {
		public final String body;

		public Raw(String body) {
			this.body = body;
		}
	}

	/** contentBody is this one object, not an array. */
	public static class One {
		public final Object value;

		public One(Object value) {
			this.value = value;
		}
	}

	/** One request as the server got it. */
	public static class Call {
		public String method;
		public String path;
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		public Headers headers;
		public String body;
		/** The outer KSBodyEntity when the request is enveloped, else null. */
		public JSONObject envelope;
		/** The decrypted contentBody, the whole JSON body, or the query parameters. */
		public JSONObject params = new JSONObject();
		/** Token the reply is encrypted with; the request user's accessToken unless a handler sets it. */
		public String replyToken;
		/** Paging of the reply; when null the envelope gives page 0, the list size and one page. */
		public Integer pageNum, pageSize, totalRecords, totalPage;

		public JSONObject app() {
			return envelope != null ? envelope.optJSONObject("app") : null;
		}

		public JSONObject user() {
			return envelope != null ? envelope.optJSONObject("user") : null;
		}

		public JSONObject device() {
			return envelope != null ? envelope.optJSONObject("device") : null;
		}

		public JSONObject role() {
			return envelope != null ? envelope.optJSONObject("userRole") : null;
		}

		public String appKey() {
			JSONObject app = app();
			return app != null ? app.optString("appKey", null) : null;
		}

		public String token() {
			JSONObject user = user();
			String t = user != null ? user.optString("accessToken", null) : null;
			return t != null ? t : query.get("accessToken");
		}

		/** A request value: from params, then from the query string; null if absent. */
		public String param(String name) {
			if (params.has(name) && !params.isNull(name)) return params.optString(name);
			return query.get(name);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private static class Route {
		final String suffix;
		final Handler handler;
		final RawHandler raw;
		final boolean encrypt;

		Route(String suffix, Handler handler, RawHandler raw, boolean encrypt) {
			this.suffix = suffix;
			this.handler = handler;
			this.raw = raw;
			this.encrypt = encrypt;
		}
	}

	/** uid -> user record (fields named like KSUserEntity). Written by UserEndpoints. */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** accessToken -> uid. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** Other state shared between areas, keys prefixed by area ("pay.orders"...). */
	public final Map<String, Object> store = new ConcurrentHashMap<String, Object>();
	/** Every request received, in order. */
	public final List<Call> calls = new CopyOnWriteArrayList<Call>();

	private final List<Route> routes = new CopyOnWriteArrayList<Route>();
	private HttpServer server;
	private ExecutorService executor;

	public SdkServer route(String pathSuffix, Handler h) {
		routes.add(new Route(pathSuffix, h, null, true));
		return this;
	}

	public SdkServer routePlain(String pathSuffix, Handler h) {
		routes.add(new Route(pathSuffix, h, null, false));
		return this;
	}

	public SdkServer routeRaw(String pathSuffix, RawHandler h) {
		routes.add(new Route(pathSuffix, null, h, false));
		return this;
	}

	public JSONObject userByToken(String token) {
		if (token == null) return null;
		String uid = tokens.get(token);
		return uid != null ? users.get(uid) : null;
	}

	/** Starts on 127.0.0.1 with a free port, registers every area's routes and points the SDK here. */
	public synchronized int start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				dispatch(ex);
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "sdk-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		CoreEndpoints.register(this);
		UserEndpoints.register(this);
		PayEndpoints.register(this);
		ShareEndpoints.register(this);
		UpgradeEndpoints.register(this);
		server.start();
		System.setProperty(URL_PROPERTY, baseUrl());
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			System.clearProperty(URL_PROPERTY);
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private Route find(String path) {
		Route best = null;
		for (Route r : routes) {
			boolean match = path.endsWith(r.suffix) || (r.suffix.endsWith("/") && path.contains(r.suffix));
			if (match && (best == null || r.suffix.length() > best.suffix.length())) best = r;
		}
		return best;
	}

	private void dispatch(HttpExchange ex) {
		try {
			Call c = readCall(ex);
			calls.add(c);
			Route r = find(c.path);
			if (r == null) {
				send(ex, 404, "text/plain", ("no route " + c.path).getBytes("UTF-8"));
				return;
			}
			if (r.raw != null) {
				r.raw.handle(ex, c);
				return;
			}
			String reply;
			try {
				Object data = r.handler.handle(c);
				reply = data instanceof Raw ? ((Raw) data).body : envelope(0, "", data, r.encrypt, c);
			} catch (Fail f) {
				reply = envelope(f.code, f.getMessage(), null, false, c);
			}
			send(ex, 200, "application/json;charset=UTF-8", reply.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private Call readCall(HttpExchange ex) throws Exception {
		Call c = new Call();
		c.method = ex.getRequestMethod();
		c.path = ex.getRequestURI().getPath();
		c.headers = ex.getRequestHeaders();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (Exception ignored) {
					// the SDK appends its query unencoded; keep the value as sent
				}
				c.query.put(k, v);
			}
		}
		c.body = new String(readAll(ex.getRequestBody()), "UTF-8");
		String text = c.body.trim();
		if (text.startsWith("{")) {
			JSONObject json = new JSONObject(text);
			if (json.has("contentBody") || json.has("app") || json.has("signMethod")) {
				c.envelope = json;
				String content = json.optString("contentBody", null);
				if (content != null && !json.isNull("contentBody")) c.params = openContent(content, c);
			} else {
				c.params = json;
			}
		}
		if (c.params.length() == 0) {
			for (Map.Entry<String, String> e : c.query.entrySet()) c.params.put(e.getKey(), e.getValue());
		}
		c.replyToken = c.token();
		return c;
	}

	/** contentBody is either plain JSON (tasks that disable encryption) or encrypted under (appKey, token). */
	private JSONObject openContent(String content, Call c) throws Exception {
		String t = content.trim();
		if (t.startsWith("{")) return new JSONObject(t);
		Encryptor enc = EncryptFactory.create(EncryptFactory.EncryptType.JAVA);
		String plain = enc.decrypt(content, c.appKey(), c.token());
		return new JSONObject(plain);
	}

	/** Builds the KSResponseResult text the SDK's BaseNoxTask parses. */
	private String envelope(int errNum, String message, Object data, boolean encrypt, Call c) throws Exception {
		JSONObject out = new JSONObject();
		out.put("errNum", errNum);
		out.put("message", message == null ? "" : message);
		if (data != null) {
			String content;
			String sign;
			if (data instanceof One) {
				Object v = ((One) data).value;
				content = v instanceof JSONObject ? v.toString() : JsonUtils.toJson(v);
				sign = sign(Collections.singletonList(v));
			} else {
				List<Object> list = asList(data);
				content = toJsonArray(list);
				sign = sign(list, content);
			}
			if (encrypt && c.replyToken != null && !"".equals(c.replyToken)) {
				Encryptor enc = EncryptFactory.create(EncryptFactory.EncryptType.JAVA);
				content = enc.encrypt(content, c.appKey(), c.replyToken);
			}
			out.put("contentBody", content);
			out.put("sign", sign);
			int n = list(data).size();
			out.put("pageNum", c.pageNum != null ? c.pageNum : 0);
			out.put("pageSize", c.pageSize != null ? c.pageSize : n);
			out.put("totalRecords", c.totalRecords != null ? c.totalRecords : n);
			out.put("totalPage", c.totalPage != null ? c.totalPage : 1);
		}
		return out.toString();
	}

	private List<Object> list(Object data) {
		return data instanceof One ? Collections.singletonList(((One) data).value) : asList(data);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> asList(Object data) {
		if (data instanceof List) return (List<Object>) data;
		if (data instanceof JSONArray) {
			List<Object> l = new ArrayList<Object>();
			JSONArray a = (JSONArray) data;
			for (int i = 0; i < a.length(); i++) l.add(a.opt(i));
			return l;
		}
		if (data instanceof Object[]) {
			List<Object> l = new ArrayList<Object>();
			Collections.addAll(l, (Object[]) data);
			return l;
		}
		return Collections.singletonList(data);
	}

	private static String toJsonArray(List<Object> list) {
		if (!list.isEmpty() && list.get(0) instanceof JSONObject) return new JSONArray(list).toString();
		return JsonUtils.toJson(list);
	}

	/**
	 * The client signs the list it parsed back from contentBody, so the list is parsed back the
	 * same way here (JsonUtils into the entity class) before taking its toString, with the default
	 * TimeZone set to Asia/Shanghai as PagedResponse.verifySign does.
	 */
	@SuppressWarnings("unchecked")
	private static String sign(List<Object> list, String json) {
		Object first = list.isEmpty() ? null : list.get(0);
		if (first != null && !(first instanceof JSONObject) && !(first instanceof String)) {
			Object back = JsonUtils.fromJson(json, first.getClass());
			if (back instanceof List) return sign((List<Object>) back);
		}
		return sign(list);
	}

	private static String sign(List<?> list) {
		synchronized (TimeZone.class) {
			TimeZone old = TimeZone.getDefault();
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			try {
				return DigestUtils.sign(list.toString());
			} finally {
				TimeZone.setDefault(old);
			}
		}
	}

	/** Writes a reply with its exact Content-Length (the SDK's download checks it). */
	public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
