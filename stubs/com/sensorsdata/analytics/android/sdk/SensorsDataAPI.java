// Stand-in for the Sensors Analytics Android SDK's SensorsDataAPI (the served 6.x lacks sharedInstance(Context, String, String, DebugMode)).
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Analytics client: events carry the registered super properties plus their own, and are sent one
 * by one (JSON {event, time, properties}) by POST to the server URL given first, on a background
 * thread; DEBUG_ONLY checks them without sending. Like the SDK's own requests, the server URL's
 * scheme and host are replaced by the System property "telvovex.server.url" when it is set.
 */
public class SensorsDataAPI {

	public enum DebugMode {
		DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
	}

	private static final Pattern NAME = Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]{0,99}$");
	private static SensorsDataAPI instance;

	private final String serverUrl;
	private final DebugMode debugMode;
	private final JSONObject superProperties = new JSONObject();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "sensors-sender");
			t.setDaemon(true);
			return t;
		}
	});

	private SensorsDataAPI(String serverUrl, DebugMode debugMode) {
		this.serverUrl = serverUrl;
		this.debugMode = debugMode;
	}

	/** The first call makes the client; later calls return it unchanged. */
	public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, String configUrl,
			DebugMode debugMode) {
		if (instance == null) {
			instance = new SensorsDataAPI(serverUrl, debugMode == null ? DebugMode.DEBUG_OFF : debugMode);
		}
		return instance;
	}

	/** The client made before, or one that sends nowhere when none was. */
	public static synchronized SensorsDataAPI sharedInstance(Context context) {
		if (instance == null) {
			instance = new SensorsDataAPI(null, DebugMode.DEBUG_OFF);
		}
		return instance;
	}

	public synchronized void clearSuperProperties() {
		Iterator<String> keys = superProperties.keys();
		while (keys.hasNext()) {
			keys.next();
			keys.remove();
		}
	}

	public synchronized void registerSuperProperties(JSONObject properties) throws InvalidDataException {
		checkProperties(properties);
		try {
			Iterator<String> keys = properties.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				superProperties.put(key, properties.get(key));
			}
		} catch (Exception e) {
			throw new InvalidDataException(e.getMessage());
		}
	}

	public synchronized void unregisterSuperProperty(String key) throws InvalidDataException {
		checkName(key);
		superProperties.remove(key);
	}

	public void track(String eventName, JSONObject properties) throws InvalidDataException {
		checkName(eventName);
		if (properties != null) checkProperties(properties);
		final JSONObject event = new JSONObject();
		try {
			JSONObject all = new JSONObject();
			synchronized (this) {
				Iterator<String> keys = superProperties.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					all.put(key, superProperties.get(key));
				}
			}
			if (properties != null) {
				Iterator<String> keys = properties.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					all.put(key, properties.get(key));
				}
			}
			event.put("event", eventName);
			event.put("time", System.currentTimeMillis());
			event.put("properties", all);
		} catch (Exception e) {
			throw new InvalidDataException(e.getMessage());
		}
		if (serverUrl == null || debugMode == DebugMode.DEBUG_ONLY) {
			return;
		}
		final String url = target(serverUrl);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				send(url, event.toString());
			}
		});
	}

	private static String target(String url) {
		String base = System.getProperty("telvovex.server.url");
		if (base == null || base.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			String rest = u.getFile();
			return base.replaceAll("/+$", "") + (rest.startsWith("/") ? rest : "/" + rest);
		} catch (Exception e) {
			return url;
		}
	}

	private static void send(String url, String body) {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(url).openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(10000);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/json");
			http.setDoOutput(true);
			OutputStream out = http.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			http.getResponseCode();
		} catch (Exception ignored) {
			// analytics never fails the app; an unsent event is dropped
		} finally {
			if (http != null) http.disconnect();
		}
	}

	private static void checkName(String name) throws InvalidDataException {
		if (name == null || !NAME.matcher(name).matches()) {
			throw new InvalidDataException("invalid name: " + name);
		}
	}

	private static void checkProperties(JSONObject properties) throws InvalidDataException {
		Iterator<String> keys = properties.keys();
		while (keys.hasNext()) {
			checkName(keys.next());
		}
	}
}
