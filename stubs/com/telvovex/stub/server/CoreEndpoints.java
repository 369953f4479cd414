// Stand-in for the SDK core's servers: app init, app config (app/pro), bundles, loader, pay init, log, point log, analytics, file downloads.
package com.telvovex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.telvovex.sdk.noxpay.model.PayInitInfo;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSAppBundleEntity;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSAppProEntity;
import com.nox.client.entity.KSLoaderEntity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core's routes. Apps are known by appId with their appKey (addApp); an init from an unknown
 * app or with the wrong key is refused. Logs, point logs and analytics events are kept as they
 * arrive so a run can read them (logs / pointLogs / analytics).
 */
public class CoreEndpoints {

	static final String APPS = "core.apps";
	static final String CONFIGS = "core.configs";
	static final String BUNDLES = "core.bundles";
	static final String LOADER = "core.loader";
	static final String PAY_CONFIGS = "core.payConfigs";
	static final String LOGS = "core.logs";
	static final String POINT_LOGS = "core.pointLogs";
	static final String ANALYTICS = "core.analytics";
	static final String FILES = "core.files";
	static final String PROPERTIES = "core.properties";

	public static void register(final SdkServer s) {
		s.store.put(APPS, new ConcurrentHashMap<String, JSONObject>());
		s.store.put(CONFIGS, new ConcurrentHashMap<String, JSONObject>());
		s.store.put(PAY_CONFIGS, new ConcurrentHashMap<String, String>());
		s.store.put(BUNDLES, new CopyOnWriteArrayList<JSONObject>());
		s.store.put(LOGS, new CopyOnWriteArrayList<JSONObject>());
		s.store.put(POINT_LOGS, new CopyOnWriteArrayList<JSONObject>());
		s.store.put(ANALYTICS, new CopyOnWriteArrayList<JSONObject>());
		s.store.put(FILES, new ConcurrentHashMap<String, byte[]>());
		s.store.put(PROPERTIES, new CopyOnWriteArrayList<JSONObject>());

		// app init: the app must be known and its key must match
		s.routePlain("/ws/app/init", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				JSONObject app = checkApp(s, c);
				JSONObject reply = new JSONObject(c.params.toString());
				reply.put("appName", app.optString("appName", reply.optString("appName")));
				return entity(reply, KSAppEntity.class);
			}
		});

		// app config, asked for under the appId as the path's last part
		s.routePlain("/ws/app/pro/", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				String appId = c.path.substring(c.path.lastIndexOf('/') + 1);
				JSONObject config = configs(s).get(appId);
				if (config == null) {
					throw new SdkServer.Fail(1, "no config for app " + appId);
				}
				return new SdkServer.One(entity(config, KSAppProEntity.class));
			}
		});

		s.routePlain("/ws/app/bundles", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				checkApp(s, c);
				List<Object> list = new ArrayList<Object>();
				for (JSONObject b : bundles(s)) list.add(entity(b, KSAppBundleEntity.class));
				return list;
			}
		});

		s.routePlain("/ws/app/loader", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				checkApp(s, c);
				JSONObject loader = (JSONObject) s.store.get(LOADER);
				List<Object> list = new ArrayList<Object>();
				if (loader != null) list.add(entity(loader, KSLoaderEntity.class));
				return list;
			}
		});

		// pay init: the app's pay config ("{}" when none was set)
		s.routePlain("/ws/pay/init", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				checkApp(s, c);
				String appId = c.app().optString("appId");
				PayInitInfo info = new PayInitInfo();
				info.setAppId(appId);
				String config = payConfigs(s).get(appId);
				info.setConfig(config != null ? config : "{}");
				return info;
			}
		});

		// app properties (PropertiesLibrary, after app init): kept as sent
		s.routePlain("/ws/app/properties", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				checkApp(s, c);
				properties(s).add(c.params);
				return null;
			}
		});

		// operation log (LogReporter): the body is the KSLogEntity itself
		s.routePlain("/ws/log/point", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) {
				logs(s).add(c.params);
				return null;
			}
		});

		// point log (PointLogBuilder / log agent): the body is the KSPointLogEntity itself
		s.routePlain("/log/v2_0/sdkLog", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) {
				pointLogs(s).add(c.params);
				return null;
			}
		});

		// analytics events ({event, time, properties})
		s.routePlain("/sa", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) {
				analytics(s).add(c.params);
				return null;
			}
		});

		// files to download (bundles, loader apk...), with their exact length
		s.routeRaw("/files/", new SdkServer.RawHandler() {
			@Override
			public void handle(HttpExchange ex, SdkServer.Call c) throws Exception {
				String name = c.path.substring(c.path.indexOf("/files/") + 7);
				byte[] bytes = files(s).get(name);
				if (bytes == null) {
					SdkServer.send(ex, 404, "text/plain", ("no file " + name).getBytes("UTF-8"));
				} else {
					SdkServer.send(ex, 200, "application/octet-stream", bytes);
				}
			}
		});
	}

	/** The request's app (envelope app, or the request body for the app init) must be known with its key. */
	static JSONObject checkApp(SdkServer s, SdkServer.Call c) throws SdkServer.Fail {
		JSONObject app = c.app() != null ? c.app() : c.params;
		String appId = app.optString("appId", null);
		JSONObject known = appId != null ? apps(s).get(appId) : null;
		if (known == null) {
			throw new SdkServer.Fail(1006, "应用不存在");
		}
		if (!known.optString("appKey").equals(app.optString("appKey"))) {
			throw new SdkServer.Fail(1006, "应用密钥错误");
		}
		return known;
	}

	private static Object entity(JSONObject json, Class<?> type) {
		return JsonUtils.fromJson(json.toString(), type);
	}

	// ---- set-up and read-back for runs and tests ----

	public static void addApp(SdkServer s, String appId, String appKey, String appName) {
		try {
			JSONObject app = new JSONObject();
			app.put("appId", appId);
			app.put("appKey", appKey);
			app.put("appName", appName);
			apps(s).put(appId, app);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The app's config as KSAppProEntity fields (contacts, downloadEnabled, payTypes, params). */
	public static void setConfig(SdkServer s, String appId, JSONObject config) {
		configs(s).put(appId, config);
	}

	/** The app's pay config text (JSON object), as UserManager.setConfig gets it. */
	public static void setPayConfig(SdkServer s, String appId, String config) {
		payConfigs(s).put(appId, config);
	}

	/** A bundle as KSAppBundleEntity fields (bundleUrl, bundleMD5, bundleName). */
	public static void addBundle(SdkServer s, JSONObject bundle) {
		bundles(s).add(bundle);
	}

	/** The loader as KSLoaderEntity fields (apkFileMd5, apkUpgradeUrl, versionCode, loadType). */
	public static void setLoader(SdkServer s, JSONObject loader) {
		s.store.put(LOADER, loader);
	}

	/** Served at baseUrl() + "/files/" + name. */
	public static void addFile(SdkServer s, String name, byte[] bytes) {
		files(s).put(name, bytes);
	}

	@SuppressWarnings("unchecked")
	public static List<JSONObject> logs(SdkServer s) {
		return (List<JSONObject>) s.store.get(LOGS);
	}

	@SuppressWarnings("unchecked")
	public static List<JSONObject> pointLogs(SdkServer s) {
		return (List<JSONObject>) s.store.get(POINT_LOGS);
	}

	@SuppressWarnings("unchecked")
	public static List<JSONObject> analytics(SdkServer s) {
		return (List<JSONObject>) s.store.get(ANALYTICS);
	}

	@SuppressWarnings("unchecked")
	public static List<JSONObject> properties(SdkServer s) {
		return (List<JSONObject>) s.store.get(PROPERTIES);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> apps(SdkServer s) {
		return (Map<String, JSONObject>) s.store.get(APPS);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> configs(SdkServer s) {
		return (Map<String, JSONObject>) s.store.get(CONFIGS);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> payConfigs(SdkServer s) {
		return (Map<String, String>) s.store.get(PAY_CONFIGS);
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> bundles(SdkServer s) {
		return (List<JSONObject>) s.store.get(BUNDLES);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, byte[]> files(SdkServer s) {
		return (Map<String, byte[]>) s.store.get(FILES);
	}
}
