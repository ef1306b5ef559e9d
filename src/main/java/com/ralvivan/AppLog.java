/*
 * Both switches are static flags that work apart from each other: logEnabled gates only the Log.e
 * call, and saveEnabled gates only the file write. Each saved line is appended with a local
 * timestamp.
 */
package com.ralvivan;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The test log: lines go to android.util.Log and, when saving is on, to a file on the storage. */
public class AppLog {
	private static final String TAG = "SpeedTest";
	private static boolean logEnabled = true;
	private static boolean saveEnabled = false;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setSaveEnabled(boolean enabled) {
		saveEnabled = enabled;
	}

	public static void e(String msg) {
		if (logEnabled) {
			Log.e(TAG, msg);
		}
		// Saving is checked separately, so lines are still saved while logging is off.
		save(msg);
	}

	/**
	 * Synchronized so that lines from different threads are appended whole, one after the other;
	 * the file is opened in append mode for each line and closed by try-with-resources.
	 */
	private static synchronized void save(String msg) {
		if (!saveEnabled) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), "speedtest_log.txt");
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n");
		} catch (IOException e) {
			// A failed write goes to Log even while logging is off, and that line is not saved.
			Log.e(TAG, "log not saved: " + e.getMessage());
		}
	}
}
