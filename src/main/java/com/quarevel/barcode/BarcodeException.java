/*
 * Defines a checked exception that carries an int error code beside its message, and gathers the
 * known code values in the nested ExceptionCodes holder. The constructor sets the code, and
 * getErrorCode reads it back.
 */
package com.quarevel.barcode;

import com.ralvivan.Markers;

class BarcodeException extends Exception implements Markers.Keep {
  /**
   * The serial version is fixed at 1, so serialized instances are matched only by this number and
   * not by the field layout.
   */
  private static final long serialVersionUID = 1L;
  private int errorCode;

  public BarcodeException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }


  /**
   * Codes run 0 to 24 without gaps, plus -1; the constructor does not check that a passed code is
   * one of them.
   */
  public static final class ExceptionCodes {
    public static final int ERR_0 = 0;
    public static final int ERR_1 = 1;
    public static final int ERR_2 = 2;
    public static final int ERR_3 = 3;
    public static final int ERR_4 = 4;
    public static final int ERR_5 = 5;
    public static final int ERR_6 = 6;
    public static final int ERR_7 = 7;
    public static final int ERR_8 = 8;
    public static final int ERR_9 = 9;
    public static final int ERR_10 = 10;
    public static final int ERR_11 = 11;
    public static final int ERR_12 = 12;
    public static final int ERR_13 = 13;
    public static final int ERR_14 = 14;
    public static final int ERR_15 = 15;
    public static final int ERR_16 = 16;
    public static final int ERR_17 = 17;
    public static final int ERR_18 = 18;
    public static final int ERR_19 = 19;
    public static final int ERR_20 = 20;
    public static final int ERR_21 = 21;
    public static final int ERR_22 = 22;
    public static final int ERR_23 = 23;
    public static final int ERR_24 = 24;
    public static final int ERR_MINUS_1 = -1;

    private ExceptionCodes() { }
  }
}
