/*
 * Stand-in for the chart library's dataset (outside code that can't be had here): the series a
 * chart view draws.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.List;

public class ChartDataset {
    private final List<ChartSeries> series = new ArrayList<ChartSeries>();

    public synchronized void addSeries(ChartSeries s) {
        series.add(s);
    }

    public synchronized void removeSeries(ChartSeries s) {
        series.remove(s);
    }

    public synchronized List<ChartSeries> getSeries() {
        return new ArrayList<ChartSeries>(series);
    }
}
