package com.telvovex.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log. Debug and verbose lines are written only when the host app is debuggable
 * (decided by {@link #init(Context)}; before init everything is written); info, warn and error
 * always.
 */
public final class Logger {

	private static final String PREFIX = "NoxSDK-";
	private static volatile boolean debug = true;

	private Logger() {
	}

	public static void init(Context context) {
		if (context != null && context.getApplicationInfo() != null) {
			debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void verbose(String tag, String msg) {
		if (debug) Log.v(PREFIX + tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (debug) Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(PREFIX + tag, String.valueOf(msg));
	}
}
