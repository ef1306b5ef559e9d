package com.quarevel.barcode;

import com.ralvivan.Markers;

/**
 * Plain field holder for the IQ imaging parameters; IQImagingProperties fills it and the decoder
 * reads it.
 */
class IQImagingRecord implements Markers.Keep {
  public int aspectRatio;
  public int xOffset;
  public int yOffset;
  public int width;
  public int height;
  public int resolution;
  public int format;
  public int reserved;

  public IQImagingRecord() { }
}
