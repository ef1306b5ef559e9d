/*
 * Stand-in for the chart library's renderer (outside code that can't be had here): keeps the
 * chart's settings and draws a bar chart of the dataset with them: axes, grid, axis labels and
 * titles, one bar per point, its value above it when the series renderer asks for it. Margins
 * are in pixels (top, left, bottom, right); the text size is in millimetres.
 */
package com.ralvivan;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class ChartRenderer {
    private final List<AxisFormatter> seriesRenderers = new ArrayList<AxisFormatter>();
    private int marginsColor = Color.TRANSPARENT;
    private int[] margins = {20, 30, 10, 20};
    private float textSize = 2;
    private double barSpacing = 0;
    private double xMin = 0, xMax = 10, yMin = 0, yMax = 10;
    private double barWidth = 10;
    private int axesColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int xLabels = 5;
    private int xLabelsColor = Color.LTGRAY;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean showGrid;
    private int yLabelCount = 5;
    private int labelStep = 1;
    private String xTitle = "", yTitle = "";
    private int labelsColor = Color.LTGRAY;

    public void addSeriesRenderer(AxisFormatter renderer) {
        seriesRenderers.add(renderer);
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Gap between bars, as a share of the bar width. */
    public void setBarSpacing(double barSpacing) {
        this.barSpacing = barSpacing;
    }

    public void setXAxisMin(double v) {
        xMin = v;
    }

    public void setXAxisMax(double v) {
        xMax = v;
    }

    public void setYAxisMin(double v) {
        yMin = v;
    }

    public void setYAxisMax(double v) {
        yMax = v;
    }

    /** Widest bar in pixels; bars narrow to fit the points on the x axis. */
    public void setBarWidth(double barWidth) {
        this.barWidth = barWidth;
    }

    /** Kept for the caller; this view does not scroll. */
    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    /** Only one y axis (index 0) is drawn. */
    public void setYLabelsColor(int axis, int color) {
        yLabelsColor = color;
    }

    /** Number of steps between x labels. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setYLabelsAlign(Paint.Align align, int axis) {
        yLabelsAlign = align;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /** Number of steps between y labels. */
    public void setYLabelCount(int yLabelCount) {
        this.yLabelCount = yLabelCount;
    }

    /** Every labelStep-th x label is written. */
    public void setLabelStep(int labelStep) {
        this.labelStep = labelStep;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    /** Colour of the axis titles. */
    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    /** Draws the dataset as bars on a canvas of the given size. */
    public void draw(Canvas canvas, int width, int height, ChartDataset dataset, DisplayMetrics metrics) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(marginsColor);
        canvas.drawRect(0, 0, width, height, paint);
        float left = margins[1], top = margins[0];
        float right = width - margins[3], bottom = height - margins[2];
        if (right <= left || bottom <= top || xMax <= xMin || yMax <= yMin) {
            return;
        }
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, textSize, metrics));

        // Labels closer than their text height would overlap: only every yStep-th is written.
        int yStep = (int) Math.ceil(paint.getTextSize() * Math.max(yLabelCount, 1) / (bottom - top));
        for (int i = 0; i <= Math.max(yLabelCount, 1); i++) {
            double v = yMin + (yMax - yMin) * i / Math.max(yLabelCount, 1);
            float y = toY(v, top, bottom);
            if (showGrid) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (i % Math.max(yStep, 1) != 0) {
                continue;
            }
            paint.setColor(yLabelsColor);
            paint.setTextAlign(yLabelsAlign);
            float x = yLabelsAlign == Paint.Align.RIGHT ? left - 2 : yLabelsAlign == Paint.Align.LEFT ? 0 : left / 2;
            canvas.drawText(String.valueOf(Math.round(v)), x, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= Math.max(xLabels, 1); i += Math.max(labelStep, 1)) {
            double v = xMin + (xMax - xMin) * i / Math.max(xLabels, 1);
            float x = toX(v, left, right);
            if (showGrid) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(xLabelsColor);
            canvas.drawText(String.valueOf(Math.round(v)), x, bottom + paint.getTextSize(), paint);
        }
        paint.setColor(axesColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(labelsColor);
        canvas.drawText(yTitle, left, top + paint.getTextSize(), paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(xTitle, right, height - 1, paint);

        double slot = (right - left) / (xMax - xMin + 1);
        float half = (float) Math.min(barWidth, slot / (1 + barSpacing)) / 2;
        List<ChartSeries> series = dataset.getSeries();
        for (int s = 0; s < series.size(); s++) {
            AxisFormatter renderer = s < seriesRenderers.size() ? seriesRenderers.get(s) : new AxisFormatter();
            for (double[] point : series.get(s).getPoints()) {
                float x = toX(point[0], left, right);
                float y = toY(Math.max(yMin, Math.min(point[1], yMax)), top, bottom);
                paint.setColor(Color.BLUE);
                canvas.drawRect(x - half, y, x + half, bottom, paint);
                if (renderer.displayValues) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(renderer.valuesFormat.format(point[1]), x, y - 2, paint);
                }
            }
        }
    }

    private float toX(double v, float left, float right) {
        return (float) (left + (right - left) * (v - xMin) / (xMax - xMin));
    }

    private float toY(double v, float top, float bottom) {
        return (float) (bottom - (bottom - top) * (v - yMin) / (yMax - yMin));
    }
}
