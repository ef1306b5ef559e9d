/*
 * Holds one barcode record in public fields; length is kept apart from payload and is never
 * checked against it.
 */
package com.quarevel.barcode;

import com.ralvivan.Markers;

class BarcodeRecord implements Markers.Keep {
  public byte type;
  public byte subtype;
  public byte checksum;
  public int length;
  public byte[] payload;
  public String label;

  public BarcodeRecord() { }
}
