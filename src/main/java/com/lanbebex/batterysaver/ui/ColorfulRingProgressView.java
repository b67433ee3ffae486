/*
 * Draws a dark full ring as a track, with a coloured arc over it whose sweep follows percent.
 * setPercent calls invalidate, so an animator that steps the value shows each step.
 */
package com.lanbebex.batterysaver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc covers percent of the circle, from the top clockwise. The dialogs animate it
 * through the "percent" property.
 */
public class ColorfulRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by a full stroke, which keeps the arc's width inside the view
        // whatever its size.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

        paint.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        // Angles start at three o'clock and run clockwise, so -90 starts at the top; percent 25
        // sweeps 90 degrees.
        canvas.drawArc(bounds, -90, 360 * percent / 100f, false, paint);
    }
}
