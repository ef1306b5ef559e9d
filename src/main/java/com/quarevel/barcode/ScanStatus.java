/*
 * Plain holder of a type, four rectangle edges and a count, all public ints that start at 0.
 */
package com.quarevel.barcode;

import com.ralvivan.Markers;

class ScanStatus implements Markers.Keep {
  public int type;
  public int left;
  public int top;
  public int right;
  public int bottom;
  public int count;

  public ScanStatus() { }
}
