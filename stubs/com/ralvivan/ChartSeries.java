/*
 * Stand-in for the chart library's series (outside code that can't be had here): a titled list
 * of (x, y) points.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {
    private final List<double[]> points = new ArrayList<double[]>();

    public ChartSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized List<double[]> getPoints() {
        return new ArrayList<double[]>(points);
    }
}
