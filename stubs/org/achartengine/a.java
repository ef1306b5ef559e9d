/*
 * Stand-in for the chart library's factory (outside code that can't be had here; the code names
 * it by its short name): makes the chart view for a dataset and its renderer. Only bar charts
 * are drawn, whatever the types say.
 */
package org.achartengine;

import android.content.Context;

import com.ralvivan.ChartDataset;
import com.ralvivan.ChartRenderer;

public class a {
    public static b a(Context context, ChartDataset dataset, ChartRenderer renderer, String[] types) {
        return new b(context, dataset, renderer);
    }
}
