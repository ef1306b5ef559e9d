/*
 * Stand-in for the chart library's factory (outside code that can't be had here): makes the
 * chart view for a dataset and its renderer. Only bar charts are drawn, whatever the types say.
 */
package org.achartengine;

import android.content.Context;

import com.ralvivan.ChartDataset;
import com.ralvivan.ChartRenderer;

public class ChartFactory {
    public static GraphicalView getCombinedXYChartView(Context context, ChartDataset dataset, ChartRenderer renderer,
            String[] types) {
        return new GraphicalView(context, dataset, renderer);
    }
}
