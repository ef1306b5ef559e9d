package com.quarevel.barcode;

import com.ralvivan.Markers;

/**
 * Plain field holder for the decode options that DecodeOptions wraps and the decoder reads and
 * fills.
 */
class DecodeOptionsRecord implements Markers.Keep {
  public int printWeight;
  public int decodeMode;
  public int linearRange;
  public int videoReverse;
  public int decAttemptLimit;
  public int searchLimit;
  public int callbackWaitTimeout;
  public int multiReadCount;

  public DecodeOptionsRecord() { }
}
