/*
 * Paints a battery icon: a terminal on top, an outlined body, and a fill whose height follows the
 * level in a colour the caller sets. Each setter calls invalidate, so onDraw runs again with the
 * new value. All sizes scale with the view's width and height.
 */
package com.lanbebex.batterysaver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a battery body with its terminal, filled from the bottom to the level in mColor.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int batteryLevel;
    private int mColor = Color.GRAY;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        invalidate();
    }

    public void setmColor(int mColor) {
        this.mColor = mColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // In a 90×160 view the stroke is 7.5 and the terminal 16 high.
        float stroke = width / 12f;
        float cap = height / 10f;

        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width / 3f, 0, width * 2f / 3f, cap, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Each edge sits half a stroke in, because a stroke is drawn centred on its line; the
        // outline then ends exactly at the view's border.
        canvas.drawRect(stroke / 2f, cap + stroke / 2f, width - stroke / 2f, height - stroke / 2f, paint);

        float inner = height - cap - 2 * stroke;
        // Levels outside 0..100 are clamped. For a 90×160 view the inner height is 160 - 16 - 15 =
        // 129, so level 80 puts the fill's top at 152.5 - 103.2 = 49.3.
        float level = Math.max(0, Math.min(100, batteryLevel));
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(stroke, height - stroke - inner * level / 100f, width - stroke, height - stroke, paint);
    }
}
