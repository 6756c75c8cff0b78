package com.belnetia.android.handler.exception;

import android.content.Context;
import android.util.Log;

import com.belnetia.common.log.Logger;

/**
 * Logs an uncaught exception, then hands it to the platform's handler, which ends the process.
 */
public class ApplicationCrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler platformHandler;

	public ApplicationCrashHandler(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Each screen installs its own; all of them hand on to the platform's one.
		if (current instanceof ApplicationCrashHandler) {
			current = ((ApplicationCrashHandler) current).platformHandler;
		}
		this.platformHandler = current;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.error("ApplicationCrashHandler-" + context + " crashed in " + thread.getName()
				+ ": " + Log.getStackTraceString(ex));
		if (platformHandler != null) {
			platformHandler.uncaughtException(thread, ex);
		}
	}
}
