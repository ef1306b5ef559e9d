/*
 * Stand-in for the speedometer gauge library the screens use (outside code that can't be had
 * here): a half-round dial from 0 to the maximum speed with major ticks and their labels, minor
 * ticks between them, and a needle at the speed last set.
 */
package com.ralvivan.speedtest.controls.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a half-round dial near the view's bottom, with 0 at the left end and maxSpeed at the
 * right. A labelled tick marks every majorTickStep, its label from the LabelConverter or else the
 * whole number, with minorTicks finer ticks between each pair. A red needle points at the last
 * speed set, held within 0 to maxSpeed. Each setter asks for a redraw.
 */
public class SpeedometerGauge extends View {

    /** Turns a tick value into its label. */
    public interface LabelConverter {
        String convert(double progress, double maxProgress);
    }

    private double maxSpeed = 100;
    private double speed = 0;
    private double majorTickStep = 20;
    private int minorTicks = 1;
    private LabelConverter labelConverter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedometerGauge(Context context) {
        super(context);
    }

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    /** The needle stops at the ends of the dial. */
    public void setSpeed(double speed) {
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        invalidate();
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 2f, getHeight() * 0.9f) - 4;
        if (radius <= 0 || maxSpeed <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() * 0.95f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 30);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180, 180, false, paint);

        paint.setTextSize(radius / 12);
        paint.setTextAlign(Paint.Align.CENTER);
        double minorStep = majorTickStep / (minorTicks + 1);
        for (int i = 0; minorStep > 0 && i * minorStep <= maxSpeed + 1e-9; i++) {
            double value = i * minorStep;
            boolean major = i % (minorTicks + 1) == 0;
            double angle = Math.PI * (1 - value / maxSpeed);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            float inner = radius * (major ? 0.85f : 0.92f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(cx + inner * cos, cy - inner * sin, cx + radius * cos, cy - radius * sin, paint);
            if (major) {
                String label = labelConverter != null ? labelConverter.convert(value, maxSpeed)
                        : String.valueOf((int) value);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(label, cx + radius * 0.7f * cos, cy - radius * 0.7f * sin, paint);
            }
        }

        double needle = Math.PI * (1 - speed / maxSpeed);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(radius / 25);
        canvas.drawLine(cx, cy, cx + radius * 0.8f * (float) Math.cos(needle),
                cy - radius * 0.8f * (float) Math.sin(needle), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, radius / 15, paint);
    }
}
