/*
 * Thin wrappers over android.util.Log: the methods without a tag argument log under the fixed SDK
 * tag, and the rest log under the tag the caller passes.
 */
package com.ralvivan.support.util;

import android.util.Log;

/** The SDK's log calls, on android.util.Log. */
public class LogUtil {
	private static final String TAG = "SpeedTestSdk";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void trace(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Joins the parts with no separator, so e(tag, "a", "b") logs "ab", and no parts at all logs
	 * an empty message.
	 */
	public static void e(String tag, String... parts) {
		Log.e(tag, String.join("", parts));
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}
}
