package com.telvovex.sdk.bundle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telvovex.sdk.bundle.entry.BundleEntry;
import com.telvovex.sdk.utils.JsonUtils;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppBundleEntity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the bundles the server named (SharedPreferences "nox_bundles", one JSON record per md5
 * with an "installed" mark), tells which are downloaded and installed, and hands a verified
 * bundle file to the system installer.
 */
public class BundleManager {

	private static final String TAG = "NoxBundleManager";
	private static final String INSTALLED = "installed";

	private final BundleContext bundleContext;
	private final Context context;
	private final Object properties;
	private final SharedPreferences store;

	public BundleManager(BundleContext bundleContext, Context context, Object properties) {
		this.bundleContext = bundleContext;
		this.context = context;
		this.properties = properties;
		this.store = context.getApplicationContext().getSharedPreferences("nox_bundles", Context.MODE_PRIVATE);
	}

	/**
	 * The HD edition's package is named by the app's "hd_package" property; when it is on the
	 * device the bundles are not needed.
	 */
	public boolean isHdInstalled() {
		if (properties == null) {
			return false;
		}
		try {
			String hdPackage = new JSONObject(properties.toString()).optString("hd_package", "");
			if (hdPackage.length() == 0) {
				return false;
			}
			context.getPackageManager().getPackageInfo(hdPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isInstalled(KSAppBundleEntity bundle) {
		JSONObject record = record(bundle.getBundleMD5());
		return record != null && record.optBoolean(INSTALLED, false);
	}

	public boolean isDownloaded(KSAppBundleEntity bundle) {
		KSAppBundleEntity saved = findByMd5(bundle.getBundleMD5());
		String path = saved != null ? saved.getBundlePath() : bundle.getBundlePath();
		return path != null && new File(path).isFile();
	}

	/** A new bundle is recorded; a known one keeps its download path and installed mark. */
	public void saveBundle(KSAppBundleEntity bundle) {
		KSAppBundleEntity saved = findByMd5(bundle.getBundleMD5());
		if (saved != null) {
			if (bundle.getBundlePath() == null) bundle.setBundlePath(saved.getBundlePath());
			if (bundle.getBundleName() == null) bundle.setBundleName(saved.getBundleName());
		}
		write(bundle, isInstalled(bundle));
	}

	public void updateBundle(KSAppBundleEntity bundle) {
		write(bundle, isInstalled(bundle));
	}

	public KSAppBundleEntity findByMd5(String md5) {
		JSONObject record = record(md5);
		if (record == null) {
			return null;
		}
		record.remove(INSTALLED);
		return (KSAppBundleEntity) JsonUtils.fromJson(record.toString(), KSAppBundleEntity.class);
	}

	public List<BundleEntry> getUninstalledBundles() {
		List<BundleEntry> list = new ArrayList<BundleEntry>();
		for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
			try {
				JSONObject record = new JSONObject(String.valueOf(e.getValue()));
				if (!record.optBoolean(INSTALLED, false)) {
					list.add(new BundleEntry(e.getKey(), record.optString("bundlePath", null), false));
				}
			} catch (Exception ignored) {
			}
		}
		return list.isEmpty() ? null : list;
	}

	/** The installer runs as another app, so the downloaded file must be readable by it. */
	public void prepare(KSAppBundleEntity bundle) {
		if (bundle.getBundlePath() != null) {
			new File(bundle.getBundlePath()).setReadable(true, false);
		}
	}

	/** Opens the system installer on the bundle and marks it installed. */
	public void install(BundleContext from, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			from.getContext().startActivity(intent);
		} catch (Exception e) {
			Logger.warn(TAG, "no installer: " + e);
			return;
		}
		for (Map.Entry<String, ?> e : store.getAll().entrySet()) {
			try {
				JSONObject record = new JSONObject(String.valueOf(e.getValue()));
				String path = record.optString("bundlePath", null);
				if (path != null && Uri.fromFile(new File(path)).equals(uri)) {
					record.put(INSTALLED, true);
					store.edit().putString(e.getKey(), record.toString()).apply();
				}
			} catch (Exception ignored) {
			}
		}
	}

	private JSONObject record(String md5) {
		if (md5 == null) {
			return null;
		}
		String json = store.getString(md5, null);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	private void write(KSAppBundleEntity bundle, boolean installed) {
		try {
			JSONObject record = new JSONObject(JsonUtils.toJson(bundle));
			record.put(INSTALLED, installed);
			store.edit().putString(bundle.getBundleMD5(), record.toString()).apply();
		} catch (Exception e) {
			Logger.warn(TAG, "bundle not saved: " + e);
		}
	}
}
