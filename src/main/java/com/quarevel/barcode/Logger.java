/*
 * Wraps android.util.Log so that each helper writes at its own priority, but only when DEBUG is
 * true; otherwise every call does nothing.
 */
package com.quarevel.barcode;

import android.util.Log;

class Logger {
  // true only while this class is named HsmSenterLog
  private static final boolean DEBUG = "HsmSenterLog".equals(Logger.class.getSimpleName());

  /**
   * Log.println with Log.ASSERT writes at assert priority directly, with the same DEBUG gate as
   * the other helpers.
   */
  public static void logAssert(String tag, String msg) {
    if(DEBUG)
      Log.println(Log.ASSERT, tag, msg);
  }

  /**
   * Callers can test this before building a message, because the helpers receive the message
   * already built even when they then drop it.
   */
  public static boolean isDebug() {
    return DEBUG;
  }

  public static void logDebug(String tag, String msg) {
    if (DEBUG)
      Log.d(tag, msg);
  }

  public static void logError(String tag, String msg) {
    if (DEBUG)
      Log.e(tag, msg);
  }

  public static void logInfo(String tag, String msg) {
    if (DEBUG)
      Log.i(tag, msg);
  }

  public static void logVerbose(String tag, String msg) {
    if (DEBUG)
      Log.v(tag, msg);
  }

  public static void logWarn(String tag, String msg) {
    if (DEBUG)
      Log.w(tag, msg);
  }
}
