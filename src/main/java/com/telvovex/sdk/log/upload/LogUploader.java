/*
 * Finds crash files in LogBootstrap's log directory and sends the text of each through
 * LogReporter, one logEvent per file. A file is deleted only from the success callback. Nothing is
 * sent until a context is registered under the SDK key.
 */
package com.telvovex.sdk.log.upload;

import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.logging.setup.LogBootstrap;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSLogEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Sends the crash logs LogBootstrap kept (bcode "24") once init has passed; a file is deleted when
 * the log server has taken it, so a failed send is tried again at the next start.
 */
public class LogUploader {

	public static void start() {
		File dir = LogBootstrap.getLogDir();
		File[] files = dir != null ? dir.listFiles() : null;
		BaseContext context = ContextRegistry.get("nox_pay_context");
		// A missing or unreadable directory gives a null file list, and before init no context is
		// registered, so either case returns without sending.
		if (files == null || context == null) {
			return;
		}
		LogReporter reporter = LogReporter.getInstance(context);
		for (final File file : files) {
			if (!file.isFile() || !file.getName().startsWith("crash_")) continue;
			String text = read(file);
			// A file that cannot be read is skipped and kept for a later start.
			if (text == null) continue;
			reporter.logEvent("24", "crash=" + text, new ResponseCallback<KSLogEntity>() {
				@Override
				public void onSuccess(PagedResponse<KSLogEntity> response) {
					file.delete();
				}

				@Override
				public void onFailure(PagedResponse<KSLogEntity> response) {
					Logger.warn("LogUploader", "crash log kept: " + file.getName());
				}
			});
		}
	}

	private static String read(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until read returns -1, so a 10000-byte file takes three
			// reads of 4096, 4096 and 1808 bytes.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
		}
	}
}
