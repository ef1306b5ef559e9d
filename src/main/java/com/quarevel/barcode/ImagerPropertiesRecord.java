package com.quarevel.barcode;

import com.ralvivan.Markers;

/**
 * Plain field holder for the imager's properties; the decoder fills it and ImagerProperties reads
 * it.
 */
class ImagerPropertiesRecord implements Markers.Keep {
  public int size;
  public int engineID;
  public int rows;
  public int columns;
  public int bitsPerPixel;
  public int rotation;
  public int aimerXOffset;
  public int aimerYOffset;
  public int yDepth;
  public int colorFormat;
  public int numberBuffers;
  public int psocMajorRev;
  public int psocMinorRev;
  public String engineSerialNumber;
  public int firmwareEngineID;
  public int aimerType;
  public int aimerColor;
  public int illuminationColor;
  public int optics;
  public String enginePartNumber;

  public ImagerPropertiesRecord() { }
}
