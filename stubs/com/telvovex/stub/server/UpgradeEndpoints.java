// Stand-in for the SDK's upgrade server: the version check (ws/app/forceUpgrade/) and the upgrade package download.
package com.telvovex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.telvovex.sdk.utils.DigestUtils;
import com.nox.client.entity.KSAppForceUpgradeEntity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Upgrade routes. A run publishes a version of an app (publish): its versionCode, whether it is
 * forced and the package bytes. The check answers the newest published version when it is newer
 * than the versionCode asked about (TYPE_NO_UPGRADE otherwise), with the package's URL on this
 * server and its MD5 as DigestUtils.md5 computes it (publishWithDigest announces another digest,
 * for a package that fails the check). The package is served at /upgrade/files/<appId>/<versionCode>.
 */
public class UpgradeEndpoints {

	static final String VERSIONS = "upgrade.versions";

	/** One published version of an app. */
	static class Version {
		int versionCode;
		boolean force;
		byte[] bytes;
		String md5;
	}

	public static void register(final SdkServer s) {
		s.store.put(VERSIONS, new ConcurrentHashMap<String, Version>());

		s.routePlain("/ws/app/forceUpgrade/", new SdkServer.Handler() {
			@Override
			public Object handle(SdkServer.Call c) throws Exception {
				CoreEndpoints.checkApp(s, c);
				String appId = c.params.optString("appId", null);
				if (appId == null) {
					throw new SdkServer.Fail(1006, "应用不存在");
				}
				int installed = c.params.optInt("versionCode", 0);
				Version v = versions(s).get(appId);
				JSONObject answer = new JSONObject();
				answer.put("appId", appId);
				answer.put("channelNum", c.params.optString("channelNum", ""));
				if (v == null || v.versionCode <= installed) {
					answer.put("forceUpgrade", KSAppForceUpgradeEntity.TYPE_NO_UPGRADE.intValue());
					answer.put("versionCode", installed);
				} else {
					answer.put("forceUpgrade", v.force ? KSAppForceUpgradeEntity.TYPE_FORCE_UPGRADE.intValue()
							: KSAppForceUpgradeEntity.TYPE_NORMAL_UPGRADE.intValue());
					answer.put("versionCode", v.versionCode);
					answer.put("upgradeUrl", s.baseUrl() + "/upgrade/files/" + appId + "/" + v.versionCode);
					answer.put("packageMD5", v.md5);
				}
				return new SdkServer.One(answer);
			}
		});

		s.routeRaw("/upgrade/files/", new SdkServer.RawHandler() {
			@Override
			public void handle(HttpExchange ex, SdkServer.Call c) throws Exception {
				String[] parts = c.path.substring(c.path.indexOf("/upgrade/files/") + 15).split("/");
				Version v = parts.length == 2 ? versions(s).get(parts[0]) : null;
				if (v == null || !parts[1].equals(String.valueOf(v.versionCode))) {
					SdkServer.send(ex, 404, "text/plain", ("no package " + c.path).getBytes("UTF-8"));
				} else {
					SdkServer.send(ex, 200, "application/vnd.android.package-archive", v.bytes);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	static Map<String, Version> versions(SdkServer s) {
		return (Map<String, Version>) s.store.get(VERSIONS);
	}

	// ---- set-up for runs and tests ----

	/** Publishes versionCode of the app; its digest is the package's own MD5. */
	public static void publish(SdkServer s, String appId, int versionCode, boolean force, byte[] apk) {
		publishWithDigest(s, appId, versionCode, force, apk, md5(apk));
	}

	/** Publishes versionCode of the app, announcing md5 as its digest. */
	public static void publishWithDigest(SdkServer s, String appId, int versionCode, boolean force, byte[] apk, String md5) {
		Version v = new Version();
		v.versionCode = versionCode;
		v.force = force;
		v.bytes = apk;
		v.md5 = md5;
		versions(s).put(appId, v);
	}

	/** The package's MD5 as the SDK computes it (DigestUtils.md5 of the file). */
	public static String md5(byte[] apk) {
		try {
			File f = File.createTempFile("nox_upgrade", ".apk");
			try {
				FileOutputStream out = new FileOutputStream(f);
				out.write(apk);
				out.close();
				return DigestUtils.md5(f);
			} finally {
				f.delete();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
