package com.telvovex.sdk.env;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/** Build-time settings of the SDK. */
public final class SdkEnv {

	/** SDK version as sent with requests and logs. */
	public static final String SDK_VERSION = "4.7";

	/** Analytics mode of a release build: events are sent, nothing is only checked. */
	public static final SensorsDataAPI.DebugMode SENSORS_DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_OFF;

	private SdkEnv() {
	}
}
