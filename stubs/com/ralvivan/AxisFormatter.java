/*
 * Stand-in for the chart library's series renderer (outside code that can't be had here):
 * whether a bar shows its value above it, and the number format of that value.
 */
package com.ralvivan;

import java.text.NumberFormat;

public class AxisFormatter {
    boolean displayValues;
    NumberFormat valuesFormat = NumberFormat.getInstance();

    public void setDisplayValues(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public void setValuesFormat(NumberFormat valuesFormat) {
        this.valuesFormat = valuesFormat;
    }
}
