package com.ralvivan;

/**
 * Text helpers for the ONU console's answers.
 */
public class OnuTextUtils {
    /** The trimmed text after the first separator in the line; "" when the line has none. */
    public static String valueAfter(String line, String separator) {
        int index = line.indexOf(separator);
        if (index < 0) {
            return "";
        }
        return line.substring(index + separator.length()).trim();
    }
}
