/*
 * Keeps one process-wide key/value store in Android SharedPreferences, scoped to the app id and
 * user id of the registered SDK context. Objects and lists are stored as JSON strings through
 * JsonUtils. They are read back with a caller-supplied default whenever the key is missing, empty
 * or unparsable. Callers reach the store only through getInstance; reset drops the instance, so
 * the next getInstance opens the file for whichever app and user are registered then.
 */
package com.telvovex.sdk.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.utils.JsonUtils;

import java.util.List;

public class ContextCache {

	private SharedPreferences preferences;
	private BaseContext sdkContext;
	private static ContextCache instance = null;

	private ContextCache(BaseContext sdkContext, String appId, String uid) {
		this.sdkContext = sdkContext;
		// The file name joins app id and uid, so each user of each app gets a separate preferences
		// file.
		this.preferences = sdkContext.getContext().getApplicationContext()
				.getSharedPreferences("NoxContextCache_" + appId + "_" + uid,
						Context.MODE_PRIVATE);
	}

	public static ContextCache getInstance() {
		// Locking on the class keeps two first callers from each building an instance.
		synchronized (ContextCache.class) {
			if (instance == null) {
				BaseContext sdkContext = ContextRegistry.getContext();
				instance = new ContextCache(sdkContext, sdkContext.getAppEntity().getAppId(), sdkContext.getUser().getUid());
			}
		}
		return instance;
	}
	
	public static void reset(){
		instance = null;
	}

	public String getString(String key, String defValue) {
		return this.preferences.getString(key, defValue);
	}

	public <T> T getObject(String key, Class<T> cls, T defValue) {
		String jsonBody = getString(key, null);
		// An empty string is treated like a missing key, so defValue is returned.
		if (jsonBody != null && !jsonBody.equals("")) {
			try {
				return (T) JsonUtils.fromJson(jsonBody, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}

	public <T> List<T> getList(String key, Class<T> cls, List<T> defValue) {
		String jsonBody = getString(key, null);
		if (jsonBody != null && !jsonBody.equals("")) {
			try {
				return (List<T>) JsonUtils.fromJson(jsonBody, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor edit = this.preferences.edit();
		edit.putString(key, value);
		// apply writes to disk in the background, but getString sees the new value at once.
		edit.apply();
	}

	public <T> void putList(String key, List<T> list, Class<T> cls) {
		putString(key, JsonUtils.listToJson(list, cls));
	}

	public <T> void putObject(String key, T entity) {
		putString(key, JsonUtils.toJson(entity));
	}
}
