/*
 * Holds barcode parameter constants in nested groups: small value sets (Toggles, Options, Codes,
 * Sizes), register numbers, and the ScanSettings list of numeric parameters. Only the outer class
 * has a private constructor, so the nested groups can be instantiated, though their instances hold
 * no state.
 */
package com.quarevel.barcode;

final class BarcodeParams {

  public static final class Toggles {
    public static final int VAL_0 = 0;
    public static final int VAL_1 = 1;
  }

  public static final class Options {
    public static final int OPT_0 = 0;
    public static final int OPT_1 = 1;
    public static final int OPT_2 = 2;
  }

  /**
   * Only 0 and 2 are defined; 1 has no constant.
   */
  public static final class Codes {
    public static final int CODE_0 = 0;
    public static final int CODE_2 = 2;
  }

  /**
   * Register numbers skip 6 and 7 and end at 16.
   */
  public static final class Registers {
    public static final int REG_0 = 0;
    public static final int REG_1 = 1;
    public static final int REG_2 = 2;
    public static final int REG_3 = 3;
    public static final int REG_4 = 4;
    public static final int REG_5 = 5;
    public static final int REG_8 = 8;
    public static final int REG_9 = 9;
    public static final int REG_10 = 10;
    public static final int REG_11 = 11;
    public static final int REG_12 = 12;
    public static final int REG_13 = 13;
    public static final int REG_14 = 14;
    public static final int REG_15 = 15;
    public static final int REG_16 = 16;
  }

  /**
   * Non-static inner class whose fields are all compile-time constants, so they are read as
   * BarcodeParams.ScanSettings.PARAM_nn without an instance. Several values repeat: PARAM_08 and
   * PARAM_12 are both 7874, PARAM_09 and PARAM_11 are both 30, and PARAM_16 (0xff) equals PARAM_19
   * (255).
   */
  public class ScanSettings {

    public static final int PARAM_01 = 200;
    public static final int PARAM_02 = 1;
    public static final int PARAM_03 = 1;
    public static final int PARAM_04 = 1;
    public static final int PARAM_05 = 1;
    public static final int PARAM_06 = 8;
    public static final int PARAM_07 = 2;
    public static final int PARAM_08 = 7874;
    public static final int PARAM_09 = 30;
    /**
     * These sums are worked out at compile time: PARAM_10, PARAM_13 and PARAM_14 are all 4, and
     * PARAM_15 is 5.
     */
    public static final int PARAM_10 = 1 + 3;
    public static final int PARAM_11 = 30;
    public static final int PARAM_12 = 7874;
    public static final int PARAM_13 = 3 + 1;
    public static final int PARAM_14 = 3 + 1;
    public static final int PARAM_15 = 4 + 1;
    public static final int PARAM_16 = 0xff;
    public static final int PARAM_17 = 50;
    public static final int PARAM_18 = 99;
    public static final int PARAM_19 = 255;
    public static final int PARAM_20 = 0;
    public static final int PARAM_21 = 1;
    public static final int PARAM_22 = 0;
    public static final int PARAM_23 = 1;
    public static final int PARAM_24 = 1;
    public static final int PARAM_25 = 1;
    public static final int PARAM_26 = 1;
    public static final int PARAM_27 = 1;
    public static final int PARAM_28 = 1;
    public static final int PARAM_29 = 0 ;
    public static final int PARAM_30 = 1;
  }

  public final class Sizes {
    public static final int SIZE_0 = 0;
    public static final int SIZE_1 = 1;
    public static final int SIZE_2 = 2;
    public static final int SIZE_3 = 3;
    public static final int SIZE_4 = 4;
  }

  private BarcodeParams() { }
}
