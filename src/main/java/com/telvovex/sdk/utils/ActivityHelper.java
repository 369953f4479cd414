package com.telvovex.sdk.utils;

import android.app.Activity;
import android.view.WindowManager;

/** Readies the SDK's activity for a web page: hardware drawing and a window that resizes for the keyboard. */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	public static void prepare(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
