/*
 * Routes each request one of two ways after a shared preparation step: download() works out the
 * target file from the DownloadInfo, writes the path back into it and either answers at once (file
 * already present with matching md5) or deletes the old file and hands off. The silent path runs
 * DownloadTask on the shared pool and registers the result with the system list. The visible path
 * enqueues a system request and parks info and callback in the pending map until the completion
 * broadcast arrives. succeed and fail build every answer.
 */
package com.telvovex.sdk.common.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.download.model.DownloadInfo;
import com.telvovex.sdk.common.download.task.DownloadTask;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's downloads (bundles, loader apk, upgrade package, adverts), registered as
 * "download_context". A silent download is fetched by the SDK itself (DownloadTask, md5 checked)
 * and then registered with the system's download list; a visible one is handed to the system
 * DownloadManager (its id is known at once and its notification shows the progress). Either way
 * the callback hears onSuccess with the DownloadInfo (file path set) as item 0, or onFailure with
 * the failure code (16 = DownloadManager.STATUS_FAILED for system downloads, 1 for the SDK's own).
 * A file already there with the expected md5 is not fetched again unless forceDownload/overwrite.
 */
public class DownloadManager2 extends BaseContext {

	private static final String TAG = "DownloadManager2";

	/**
	 * Keyed by system download id; filled by downloadWithSystem and emptied by the completion
	 * receiver or cancel, which may run on different threads, hence the concurrent map.
	 */
	private final Map<Long, Pending> pending = new ConcurrentHashMap<Long, Pending>();
	/**
	 * Null until the first visible download; once set, the receiver stays registered for this
	 * instance.
	 */
	private BroadcastReceiver completeReceiver;

	/**
	 * The completion broadcast carries only an id, so this pairs it with the info and callback to
	 * answer.
	 */
	private static class Pending {
		final DownloadInfo info;
		final ResponseCallback<DownloadInfo> callback;

		Pending(DownloadInfo info, ResponseCallback<DownloadInfo> callback) {
			this.info = info;
			this.callback = callback;
		}
	}

	public DownloadManager2(BaseContext parent, Context context) {
		super(parent, context);
	}

	private DownloadManager systemManager() {
		return (DownloadManager) getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/** The file the download is written to: <app files>/<directory|folder>/<fileName|last url segment>. */
	private File targetFile(DownloadInfo info) {
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files dir is used instead.
		File base = getAppContext().getExternalFilesDir(null);
		if (base == null) {
			base = getAppContext().getFilesDir();
		}
		// directory takes precedence over folder; with both null the file goes under
		// "nox_downloads".
		String dir = info.getDirectory() != null ? info.getDirectory()
				: (info.getFolder() != null ? info.getFolder() : "nox_downloads");
		String name = info.getFileName();
		if (name == null || name.length() == 0) {
			// Name fallback order: last url path segment, then the md5, then a timestamped name; a
			// url ending in /pkg/game.apk yields "game.apk". The chosen name is written back so
			// getName reports it.
			String path = Uri.parse(info.getUrl()).getLastPathSegment();
			name = path != null && path.length() > 0 ? path
					: (info.getMd5().length() > 0 ? info.getMd5() : "download_" + System.currentTimeMillis());
			info.setFileName(name);
		}
		File folder = new File(base, dir);
		// A failed mkdirs is only logged; the path is returned regardless.
		if (!folder.exists() && !folder.mkdirs()) {
			Logger.warn(TAG, "cannot create " + folder);
		}
		return new File(folder, name);
	}

	public void download(final DownloadInfo info, boolean silent, final ResponseCallback<DownloadInfo> callback) {
		// Fails with code 1 before anything touches the file system.
		if (info.getUrl() == null || info.getUrl().length() == 0) {
			fail(callback, 1, "no url");
			return;
		}
		final File file = targetFile(info);
		// Set before the md5 check so the already-downloaded answer also carries the path.
		info.setFilePath(file.getAbsolutePath());

		// All five conditions must hold to skip: file present, neither forceDownload nor
		// overwrite, an md5 given, and its digest equal ignoring case. Without an md5 the file is
		// always fetched again.
		if (file.exists() && !info.isForceDownload() && !info.isOverwrite() && info.getMd5().length() > 0
				&& info.getMd5().equalsIgnoreCase(DigestUtils.fileDigest(file))) {
			Logger.debug(TAG, "already downloaded: " + file);
			succeed(callback, info);
			return;
		}
		// Any leftover file is removed first; a failed delete is only logged.
		if (file.exists() && !file.delete()) {
			Logger.warn(TAG, "cannot replace " + file);
		}
		if (silent) {
			downloadSilently(info, file, callback);
		} else {
			downloadWithSystem(info, file, callback);
		}
	}

	private void downloadSilently(final DownloadInfo info, final File file,
			final ResponseCallback<DownloadInfo> callback) {
		// This is the task's own entity type, not the model DownloadInfo of the same simple name.
		com.telvovex.sdk.common.download.entity.DownloadInfo entity =
				new com.telvovex.sdk.common.download.entity.DownloadInfo();
		entity.setUrl(info.getUrl());
		entity.setFilePath(file.getAbsolutePath());
		entity.setDigest(info.getMd5());
		// The task checks the digest only when an md5 was supplied.
		entity.setCheckDigest(info.getMd5().length() > 0);

		DownloadTask task = DownloadTask.create(this);
		task.registerCallback(new ResponseCallback<com.telvovex.sdk.common.download.entity.DownloadInfo>() {
			@Override
			public void onSuccess(PagedResponse<com.telvovex.sdk.common.download.entity.DownloadInfo> response) {
				// The id from the system list (0 if it refused) is stored before the caller hears
				// success.
				info.setDownloadId(registerCompleted(info, file));
				succeed(callback, info);
			}

			@Override
			public void onFailure(PagedResponse<com.telvovex.sdk.common.download.entity.DownloadInfo> response) {
				Logger.warn(TAG, "download failed (" + response.getCode() + "): " + info.getUrl());
				// fail turns a code of 0 into 1, so this is always reported as a failure.
				fail(callback, response.getCode(), "download failed");
			}
		});
		EntityHolder<com.telvovex.sdk.common.download.entity.DownloadInfo> holder =
				new EntityHolder<com.telvovex.sdk.common.download.entity.DownloadInfo>();
		holder.setEntity(entity);
		task.executeOnExecutor(BaseNoxTask.getThreadPool(), holder);
	}

	/** Puts a finished file on the system's download list; its id, or 0 when the system refuses. */
	@SuppressWarnings("deprecation")
	private long registerCompleted(DownloadInfo info, File file) {
		try {
			String title = info.getTitle() != null ? info.getTitle() : file.getName();
			String description = info.getDescription() != null ? info.getDescription() : title;
			// Registered as media-scannable with a generic binary mime type and no notification of
			// its own.
			return systemManager().addCompletedDownload(title, description, true,
					"application/octet-stream", file.getAbsolutePath(), file.length(), false);
		} catch (Exception e) {
			Logger.warn(TAG, "not registered with the system: " + e);
			return 0;
		}
	}

	private void downloadWithSystem(DownloadInfo info, File file, ResponseCallback<DownloadInfo> callback) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpClient.toServer(info.getUrl())));
		if (info.getTitle() != null) request.setTitle(info.getTitle());
		if (info.getDescription() != null) request.setDescription(info.getDescription());
		// Visible means a notification that stays after completion; otherwise hidden.
		request.setNotificationVisibility(info.isNotificationVisible()
				? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
				: DownloadManager.Request.VISIBILITY_HIDDEN);
		// Wi-Fi only if either flag asks for it: the defaults (wifiOnly false, allowMobileData
		// true) allow Wi-Fi and mobile, while setAllowMobileData(false) alone restricts to Wi-Fi.
		request.setAllowedNetworkTypes(info.isWifiOnly() || !info.isAllowMobileData()
				? DownloadManager.Request.NETWORK_WIFI
				: DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setDestinationUri(Uri.fromFile(file));
		// Makes sure the completion receiver exists before the first request is enqueued.
		listenForCompletion();
		long id = systemManager().enqueue(request);
		info.setDownloadId(id);
		pending.put(id, new Pending(info, callback));
		Logger.debug(TAG, "enqueued " + id + ": " + info.getUrl());
	}

	/**
	 * Synchronized so two first downloads racing here register only one receiver.
	 */
	private synchronized void listenForCompletion() {
		if (completeReceiver != null) {
			return;
		}
		completeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// remove() both looks up and forgets the entry, so each download is answered once;
				// ids of other downloads, or -1 when the extra is missing, find nothing and are
				// ignored.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				Pending p = pending.remove(id);
				if (p != null) {
					finishSystemDownload(id, p);
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// From API 33 the overload taking a flag is used, marking the receiver exported so the
		// system's download broadcast reaches it.
		if (Build.VERSION.SDK_INT >= 33) {
			getAppContext().registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			getAppContext().registerReceiver(completeReceiver, filter);
		}
	}

	private void finishSystemDownload(long id, Pending p) {
		// Starts as STATUS_FAILED (16), so a missing row or a failed query is reported as that
		// failure.
		int status = DownloadManager.STATUS_FAILED;
		Cursor cursor = null;
		try {
			cursor = systemManager().query(new DownloadManager.Query().setFilterById(id));
			if (cursor != null && cursor.moveToFirst()) {
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} catch (Exception e) {
			Logger.warn(TAG, "query " + id + ": " + e);
		} finally {
			if (cursor != null) cursor.close();
		}
		// Any other status, e.g. 16 for STATUS_FAILED, becomes the failure code as is.
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			succeed(p.callback, p.info);
		} else {
			fail(p.callback, status, "download failed");
		}
	}

	/** Stops a download and forgets it (its callback is not answered). */
	public void cancel(long downloadId) {
		// Removed from pending first, so a later completion broadcast for this id finds nothing.
		pending.remove(downloadId);
		try {
			// For silent downloads this is the id from registerCompleted; errors are only logged.
			systemManager().remove(downloadId);
		} catch (Exception e) {
			Logger.warn(TAG, "cancel " + downloadId + ": " + e);
		}
	}

	/** Removes a download (and its file) from the system's list. */
	public void remove(long downloadId) {
		cancel(downloadId);
	}

	private static void succeed(ResponseCallback<DownloadInfo> callback, DownloadInfo info) {
		PagedResponse<DownloadInfo> response = new PagedResponse<DownloadInfo>();
		// Status 0 with the info as the only item; a null callback is tolerated.
		response.setStatus(0);
		List<DownloadInfo> items = new ArrayList<DownloadInfo>();
		items.add(info);
		response.setItems(items);
		if (callback != null) callback.onSuccess(response);
	}

	private static void fail(ResponseCallback<DownloadInfo> callback, int code, String message) {
		PagedResponse<DownloadInfo> response = new PagedResponse<DownloadInfo>();
		// 0 is mapped to 1 so a failure never carries the success status.
		response.setStatus(code == 0 ? 1 : code);
		response.setMessage(message);
		if (callback != null) callback.onFailure(response);
	}
}
