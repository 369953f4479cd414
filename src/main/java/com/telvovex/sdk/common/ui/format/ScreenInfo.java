/*
 * Captures the display metrics once into a process-wide singleton. Width and height are swapped
 * when needed so the stored orientation matches the app's configured landscape flag. Orientation
 * is 1 when height exceeds width and 2 otherwise. reset discards the instance and reads fresh
 * metrics.
 */
package com.telvovex.sdk.common.ui.format;

import android.content.Context;
import android.util.DisplayMetrics;

import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;

public class ScreenInfo {
	private static ScreenInfo instance;

	public int screenWidth;
	public int screenHeight;
	public int densityDpi;
	public float density;
	public float scaledDensity;
	public int orientation;
	private final static String TAG = ScreenInfo.class.getName();

	
	private ScreenInfo(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		densityDpi = metrics.densityDpi;
		density = metrics.density;
		scaledDensity = metrics.scaledDensity;
		// Square screens count as 2 because the comparison is strict.
		orientation = (screenHeight > screenWidth) ? 1 : 2;
		// Read from the boolean resource named nox_is_land, where true means landscape.
		boolean island = context.getResources().getBoolean(ResourceUtils.getIdentifier(context, "nox_is_land"));
		// keep the measured size when it already matches the configured orientation, otherwise swap it
		if ((island && orientation == 2) || ((!island) && orientation == 1))
			return;
		// Example: measured 1080x1920 with nox_is_land true gives orientation 1, so the values
		// swap to width 1920, height 1080 and orientation 2.
		screenWidth = metrics.heightPixels;
		screenHeight = metrics.widthPixels;
		orientation = (screenHeight > screenWidth) ? 1 : 2;
	}

	public static ScreenInfo getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenInfo(context);
		}
		return instance;
	}

	/**
	 * Dropping the old instance forces the constructor to read the current metrics again.
	 */
	public static ScreenInfo reset(Context context) {
		if (instance != null)
			instance = null;
		return getInstance(context);
	}

	@Override
	public boolean equals(Object o){
		// All six measured fields must match, with floats compared by ==.
		boolean res = false;
		if(o instanceof ScreenInfo){
			ScreenInfo i = (ScreenInfo)o;
			res = i.densityDpi == densityDpi 
					&& i.scaledDensity == scaledDensity 
					&& i.density == density 
					&& i.screenHeight == screenHeight
					&& i.orientation == orientation
					&& i.screenWidth == screenWidth
					;
		}
		return res;
	}
	@Override
	public String toString() {
		// Besides building the JSON string, each call also writes it to the log.
		String json = "{\"screenWidth\":" + screenWidth + ",\"screenHeight\":" + screenHeight + ",\"densityDpi\":" + densityDpi + ",\"scale\":" + density + ",\"fontScale\":"
				+ scaledDensity + ",\"screenOrientation\":" + orientation + ",\"SCREEN_ORIENTATION_VERTICAL\":1,\"SCREEN_ORIENTATION_HORIZONTAL\":2}";
		Logger.log(TAG,json );
		return json;
	}
}
