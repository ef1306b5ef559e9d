/*
 * Stand-in for the chart library's chart view (outside code that can't be had here): draws its
 * dataset with its renderer on every redraw.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.ralvivan.ChartDataset;
import com.ralvivan.ChartRenderer;

public class GraphicalView extends View {
    private final ChartDataset dataset;
    private final ChartRenderer renderer;

    GraphicalView(Context context, ChartDataset dataset, ChartRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas, getWidth(), getHeight(), dataset, getResources().getDisplayMetrics());
    }
}
