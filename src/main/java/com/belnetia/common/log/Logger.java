/*
 * Static wrappers over android.util.Log that write each message at warn, info, error or debug
 * level under the single tag "zchat", so callers pass only the text.
 */
package com.belnetia.common.log;

import android.util.Log;

@SuppressWarnings({ "unused", "static-access" })
public class Logger {
	public static final String TAG = "zchat";
	public static void warn(String info) {
		Log.w(TAG, info);
	}
	public static void info(String info) {
		Log.i(TAG, info);
	}
	public static void error(String info) {
		Log.e(TAG, info);
	}
	public static void debug(String info) {
		Log.d(TAG, info);
	}
}
