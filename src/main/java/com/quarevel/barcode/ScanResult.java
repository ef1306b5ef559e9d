/*
 * Mutable result holder; the constructor sets only code and leaves status, width, height and
 * offset at 0.
 */
package com.quarevel.barcode;

import com.ralvivan.Markers;

class ScanResult implements Markers.Keep {
  public int status;
  public int code;
  public int width;
  public int height;
  public int offset;

  public ScanResult(int code) {
    this.code = code;
  }
}
