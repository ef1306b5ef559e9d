/*
 * Groups the barcode configuration types: Bounds and Settings are plain mutable int holders whose
 * fields start at 0, while Modes and Levels are holders of int constants that cannot be
 * instantiated.
 */
package com.quarevel.barcode;

import com.ralvivan.Markers;

class BarcodeConfig implements  Markers.Keep {

  public BarcodeConfig() { }

  public static final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
  }

  public static final class Modes {
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    private Modes() { }
  }

  /**
   * Every field stays 0 until a caller assigns it, and nothing here checks the ranges of assigned
   * values.
   */
  public static final class Settings {
    public int xOffset;
    public int yOffset;
    public int scale;
    public int height;
    public int width;
    public int retryCount;
    public int timeout;
    public int threshold;
  }

  public static final class Levels {
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;

    private Levels() { }
  }
}
