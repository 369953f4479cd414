/*
 * Looks up the SDK's resources by name at run time in the host app's package, through
 * Resources.getIdentifier, and returns the numeric id. Every public getter hands a fixed resource
 * type ("id", "layout", "string", "integer", "bool", "dimen", "color", "drawable" or "style") to
 * one shared private lookup. Several getters are aliases that ask for the same type.
 */
package com.telvovex.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package (the SDK ships no R class):
 * each getter returns the id of the named resource of one type, 0 when there is none.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so a missing resource is logged as a warning
	 * and the 0 is passed on to the caller. Example: find(ctx, "btn_pay", "id") with no such id
	 * logs "missing id/btn_pay" and returns 0. The caller must check for 0 before using the id,
	 * because Android treats 0 as "no resource".
	 */
	private static int find(Context context, String name, String type) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if (id == 0) {
			Logger.warn("ResourceUtils", "missing " + type + "/" + name);
		}
		return id;
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getViewId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getLayout(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return find(context, name, "string");
	}

	public static int getString(Context context, String name) {
		return find(context, name, "string");
	}

	public static int getResources(Context context, String name) {
		return find(context, name, "string");
	}

	public static int getIntegerId(Context context, String name) {
		return find(context, name, "integer");
	}

	public static int getInteger(Context context, String name) {
		return find(context, name, "integer");
	}

	public static int getBoolId(Context context, String name) {
		return find(context, name, "bool");
	}

	public static int getBool(Context context, String name) {
		return find(context, name, "bool");
	}

	public static int getIdentifier(Context context, String name) {
		return find(context, name, "bool");
	}

	public static int getDimenId(Context context, String name) {
		return find(context, name, "dimen");
	}

	public static int getDimen(Context context, String name) {
		return find(context, name, "dimen");
	}

	public static int getColorId(Context context, String name) {
		return find(context, name, "color");
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int getDrawable(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return find(context, name, "style");
	}
}
