package com.telvovex.sdk.logging.setup;

import android.content.Context;

import com.telvovex.sdk.logging.SessionTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sets up crash logging when the platform is created: an uncaught exception is written to
 * files/nox_logs/crash_<time>.log (LogUploader sends those files once init has passed), the open
 * session is closed as "exit_crash", and the exception goes on to the handler that was there.
 */
public class LogBootstrap {

	private static File logDir;
	private static boolean installed;

	public static synchronized void init(Context context) {
		logDir = new File(context.getApplicationContext().getFilesDir(), "nox_logs");
		if (installed) {
			return;
		}
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				saveCrash(thread, error);
				SessionTracker.getInstance().end("exit_crash");
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}

	/** Where crash logs are kept; null before init. */
	public static File getLogDir() {
		return logDir;
	}

	private static void saveCrash(Thread thread, Throwable error) {
		if (logDir == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			logDir.mkdirs();
			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			writer.println("thread=" + thread.getName());
			error.printStackTrace(writer);
			writer.flush();
			out = new FileOutputStream(new File(logDir, "crash_" + System.currentTimeMillis() + ".log"));
			out.write(text.toString().getBytes("UTF-8"));
		} catch (Exception ignored) {
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}
}
