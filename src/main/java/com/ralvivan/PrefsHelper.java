package com.ralvivan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * The app's settings (one SharedPreferences file for all screens), the repeat-click guard and
 * small conversions the screens share.
 */
public class PrefsHelper {
	private static final String PREFS_NAME = "speedtest";
	/** A second click on the same id within this many milliseconds is refused. */
	private static final long CLICK_INTERVAL_MS = 1000;
	private static int lastClickId = -1;
	private static long lastClickTime = 0;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean hasKey(JSONObject json, String key) {
		return json.has(key);
	}

	/** Clears the repeat-click guard. */
	public static void init() {
		lastClickId = -1;
		lastClickTime = 0;
	}

	/** False for a click on the same id as the last accepted one within CLICK_INTERVAL_MS. */
	public static boolean isClickValid(int id) {
		long now = System.currentTimeMillis();
		if (id == lastClickId && now - lastClickTime < CLICK_INTERVAL_MS) {
			return false;
		}
		lastClickId = id;
		lastClickTime = now;
		return true;
	}

	/** Bytes per second to "Mbps" or "KB/s"; any other unit gives 0. */
	public static float convertSpeed(String unit, float bytesPerSecond) {
		if ("Mbps".equals(unit)) {
			return bytesPerSecond / (1024f * 1024f) * 8;
		} else if ("KB/s".equals(unit)) {
			return bytesPerSecond / 1024f;
		}
		return 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
