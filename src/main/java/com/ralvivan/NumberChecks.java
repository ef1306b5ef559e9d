package com.ralvivan;

/**
 * Number checks for the ONU console's answers.
 */
public class NumberChecks {
    /** True for an optionally signed run of decimal digits, such as "1", "99" or "-1". */
    public static boolean isNumber(String text) {
        return text != null && text.matches("-?\\d+");
    }
}
