/*
 * Reads facts about the host app from the PackageManager, gathers them into a KSAppEntity, and
 * turns file or content uris into paths for handing an apk to the system installer. Failed lookups
 * fall back to defaults instead of throwing: getPackageInfo returns a bare PackageInfo, the
 * channel and signature become "", and an unresolved path becomes null.
 */
package com.telvovex.sdk.utils;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.core.ContextRegistry;
import com.nox.client.entity.KSAppEntity;

import java.io.File;

/** Facts about the host app (name, version, channel, signature) and installing an apk. */
public final class AppUtils {

	/** Manifest meta-data key holding the app's channel number. */
	public static final String META_CHANNEL = "channelNum";

	private AppUtils() {
	}

	/** The host app as a KSAppEntity: name, package, channel and package signature (MD5 of the signing certificate). */
	public static KSAppEntity getAppInfo(Context context) {
		KSAppEntity app = new KSAppEntity();
		app.setAppName(getAppName(context));
		app.setPackageName(context.getPackageName());
		app.setChannelNum(getChannelNum(context));
		app.setPackageSign(getPackageSign(context));
		return app;
	}

	public static PackageInfo getPackageInfo(Context context, int flags) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn("AppUtils", "no package info: " + e.getMessage());
			PackageInfo info = new PackageInfo();
			info.packageName = context.getPackageName();
			return info;
		}
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence label = info != null ? context.getPackageManager().getApplicationLabel(info) : null;
		// Without an application label, for example when there is no ApplicationInfo, the package
		// name stands in as the name.
		return label != null ? label.toString() : context.getPackageName();
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		return getPackageInfo(context, 0).versionCode;
	}

	public static String getVersionName(Context context) {
		String name = getPackageInfo(context, 0).versionName;
		return name != null ? name : "";
	}

	/** The channel number from the manifest meta-data {@link #META_CHANNEL}; "" when not set. */
	public static String getChannelNum(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Bundle.get is used rather than getString because a numeric manifest value such as
			// "123" is stored as an Integer; String.valueOf turns it back into "123".
			Object v = meta != null ? meta.get(META_CHANNEL) : null;
			return v != null ? String.valueOf(v) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	private static String getPackageSign(Context context) {
		PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
		Signature[] signatures = info.signatures;
		// Only the first signer counts. Its toChars() hex text is digested as UTF-8 by
		// DigestUtils.sign into 32 hex characters, or the result is "" when no signature is known.
		if (signatures == null || signatures.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : signatures[0].toChars()) {
			sb.append(c);
		}
		return DigestUtils.sign(sb.toString());
	}

	/** The file path behind a file:// or content:// uri (e.g. a finished download); null when unknown. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A uri without a scheme is also taken as a plain file path.
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// For the "downloads" authority, the last path segment is the download id. The
			// DownloadManager row gives COLUMN_LOCAL_URI, a file uri whose path is returned. Other
			// content uris are asked for their "_data" column.
			boolean download = "downloads".equals(uri.getAuthority());
			cursor = download ? ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
					.query(new DownloadManager.Query().setFilterById(ContentUris.parseId(uri)))
					: context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return download ? Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).getPath()
						: cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			// Any failure, such as a missing column or a non-numeric id, is logged and ends in
			// null; the finally block closes the cursor on every path.
			Logger.warn("AppUtils", "path of " + uri + ": " + e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/** Hands the apk at path to the system installer, from the SDK's host context. */
	public static void installApk(String path) {
		BaseContext sdk = ContextRegistry.getContext();
		if (sdk == null || path == null) {
			Logger.warn("AppUtils", "installApk: no SDK context or path");
			return;
		}
		Context context = sdk.getHostContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is needed because the host context need not be an activity; the
		// read grant lets the installer open the file.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error("AppUtils", "installApk: " + e.getMessage());
		}
	}
}
