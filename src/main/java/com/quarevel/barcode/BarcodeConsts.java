/*
 * Collects the barcode package's int constants into nested holder classes, and the outer class has
 * a private constructor. Most groups are plain ordinals, while Masks and OptionFlags hold
 * single-bit values meant to be combined with | and tested with &. Every value is a compile-time
 * constant, so the compiler copies it into each class that uses it, and changing one means
 * recompiling all of those users.
 */
package com.quarevel.barcode;

final class BarcodeConsts {

  /**
   * Result codes have gaps: 4, 10 and 11 have no constant, and -1 sits apart from the non-negative
   * codes.
   */
  public static final class ResultCodes {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_MINUS_1 = -1;

    private ResultCodes() { }
  }

  /**
   * Status values run 0 to 2, plus -1.
   */
  public static final class StatusCodes {
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_MINUS_1 = -1;

    private StatusCodes() { }
  }

  /**
   * Unlike Masks, these are consecutive ordinals 0 to 4 rather than separate bits, so OR-ing them
   * does not make a set: FLAG_1 | FLAG_2 is 3, the same value as FLAG_3.
   */
  public static final class FlagBits {
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_3 = 3;
    public static final int FLAG_4 = 4;

    private FlagBits() { }
  }

  public static final class Priorities {
    public static final int PRIORITY_0 = 0;
    public static final int PRIORITY_1 = 1;
    public static final int PRIORITY_2 = 2;
    public static final int PRIORITY_3 = 3;

    private Priorities() { }
  }

  /**
   * Powers of two from 1 to 16, each a separate bit, so any combination can be OR-ed together and
   * each member tested again with &.
   */
  public static final class Masks {
    public static final int MASK_1 = 1;
    public static final int MASK_2 = 2;
    public static final int MASK_4 = 4;
    public static final int MASK_8 = 8;
    public static final int MASK_16 = 16;

    private Masks() { }
  }

  /**
   * Declared without static, but it holds only compile-time constants, so members are still read
   * as BarcodeConsts.OptionFlags.BIT_n with no enclosing instance.
   */
  public final class OptionFlags {
    /**
     * 0x07 covers the three lowest bits, the same value as BIT_0 | BIT_1 | BIT_2; value &
     * FLAGS_MASK_LOW3 keeps only those bits, so 0x0D becomes 0x05.
     */
    public static final int FLAGS_MASK_LOW3 = 0x07;

    // Bits in flags
    public static final int BIT_0 = 1 << 0;
    public static final int BIT_1 = 1 << 1;
    public static final int BIT_2 = 1 << 2;
    public static final int BIT_3 = 1 << 3;
    public static final int BIT_4 = 1 << 4;
    public static final int BIT_5 = 1 << 5;
    public static final int BIT_6 = 1 << 6;
    public static final int BIT_7 = 1 << 7;
    public static final int BIT_8 = 1 << 8;
    public static final int BIT_9 = 1 << 9;
    public static final int BIT_10 = 1 << 10;
    public static final int BIT_11 = 1 << 11;
    public static final int BIT_12 = 1 << 12;
    public static final int BIT_13 = 1 << 13;
    /**
     * Positions 14, 15, 17 and 18 have no constant.
     */
    public static final int BIT_16 = 1 << 16;
    public static final int BIT_19 = 1 << 19;
    public static final int BIT_20 = 1 << 20;
    public static final int BIT_21 = 1 << 21;
    public static final int BIT_22 = 1 << 22;
    public static final int BIT_23 = 1 << 23;
    public static final int BIT_24 = 1 << 24;
    public static final int BIT_25 = 1 << 25;
    public static final int BIT_26 = 1 << 26;
    public static final int BIT_27 = 1 << 27;
    public static final int BIT_28 = 1 << 28;
    /**
     * Bit 29 is the highest defined; at 0x20000000 it stays below the sign bit, so every constant
     * here is positive. The group mask that follows is BIT_23 | BIT_24 | BIT_25, which is
     * 0x03800000, and value & that mask keeps only bits 23 to 25.
     */
    public static final int BIT_29 = 1 << 29;

    // Other bits groups
    public static final int MASK_BITS_23_25 = BIT_23 | BIT_24 | BIT_25;

    // Alternate names (by position)
    public static final int BIT_0_ALT = 1 << 0;
    /**
     * BIT_0_ALT, BIT_1_ALT, BIT_2_ALT and BIT_21_PRIMARY repeat the values of BIT_0, BIT_1, BIT_2
     * and BIT_21, so each such pair is interchangeable, and one switch cannot list both names as
     * separate cases.
     */
    public static final int BIT_1_ALT = 1 << 1;
    public static final int BIT_2_ALT = 1 << 2;

    // Alternate name
    public static final int BIT_21_PRIMARY = 1 << 21;

    private OptionFlags() { }
  }

  /**
   * IDs 0 to 52 run without gaps, while SYMBOL_100 stands apart; an array indexed by ID needs 101
   * slots to reach it, not 53.
   */
  public static final class SymbologyIds {
    public static final int SYMBOL_0 = 0;
    public static final int SYMBOL_1 = 1;
    public static final int SYMBOL_2 = 2;
    public static final int SYMBOL_3 = 3;
    public static final int SYMBOL_4 = 4;
    public static final int SYMBOL_5 = 5;
    public static final int SYMBOL_6 = 6;
    public static final int SYMBOL_7 = 7;
    public static final int SYMBOL_8 = 8;
    public static final int SYMBOL_9 = 9;
    public static final int SYMBOL_10 = 10;
    public static final int SYMBOL_11 = 11;
    public static final int SYMBOL_12 = 12;
    public static final int SYMBOL_13 = 13;
    public static final int SYMBOL_14 = 14;
    public static final int SYMBOL_15 = 15;
    public static final int SYMBOL_16 = 16;
    public static final int SYMBOL_17 = 17;
    public static final int SYMBOL_18 = 18;
    public static final int SYMBOL_19 = 19;
    public static final int SYMBOL_20 = 20;
    public static final int SYMBOL_21 = 21;
    public static final int SYMBOL_22 = 22;
    public static final int SYMBOL_23 = 23;
    public static final int SYMBOL_24 = 24;
    public static final int SYMBOL_25 = 25;
    public static final int SYMBOL_26 = 26;
    public static final int SYMBOL_27 = 27;
    public static final int SYMBOL_28 = 28;
    public static final int SYMBOL_29 = 29;
    public static final int SYMBOL_30 = 30;
    public static final int SYMBOL_31 = 31;
    public static final int SYMBOL_32 = 32;
    public static final int SYMBOL_33 = 33;
    public static final int SYMBOL_34 = 34;
    public static final int SYMBOL_35 = 35;
    public static final int SYMBOL_36 = 36;
    public static final int SYMBOL_37 = 37;
    public static final int SYMBOL_38 = 38;
    public static final int SYMBOL_39 = 39;
    public static final int SYMBOL_40 = 40;
    public static final int SYMBOL_41 = 41;
    public static final int SYMBOL_42 = 42;
    public static final int SYMBOL_43 = 43;
    public static final int SYMBOL_44 = 44;
    public static final int SYMBOL_45 = 45;
    public static final int SYMBOL_46 = 46;
    public static final int SYMBOL_47 = 47;
    public static final int SYMBOL_48 = 48;
    public static final int SYMBOL_49 = 49;
    public static final int SYMBOL_50 = 50;
    public static final int SYMBOL_51 = 51;
    public static final int SYMBOL_52 = 52;
    public static final int SYMBOL_100 = 100;

    private SymbologyIds() { }
  }

  private BarcodeConsts() { }
}
