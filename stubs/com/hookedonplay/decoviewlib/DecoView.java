/*
 * Stand-in for the DecoView library's view (the library is not served here): draws each added
 * series as an arc of its colour and line width, clockwise from the top, and plays each event
 * after its delay over its duration, telling the event's listener when it starts and ends.
 */
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.b.i_2;
import com.hookedonplay.decoviewlib.c.a_2;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<i_2> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index, for the events that move it. */
    public int a(i_2 item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Plays an event. */
    public void b(final a_2 event) {
        final i_2 item = event.type == a_2.c_2.EVENT_SHOW ? null : series.get(event.index);
        final float[] from = new float[1];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setStartDelay(event.delay);
        animator.setDuration(event.duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (item != null) {
                    from[0] = item.position;
                }
                if (event.listener != null) {
                    event.listener.a(event);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (event.listener != null) {
                    event.listener.b(event);
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (item == null) {
                    setAlpha(event.show ? fraction : 1 - fraction);
                } else {
                    if (item.interpolator != null) {
                        fraction = item.interpolator.getInterpolation(fraction);
                    }
                    item.position = from[0] + (event.position - from[0]) * fraction;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (i_2 item : series) {
            if (!item.visible) {
                continue;
            }
            float inset = item.lineWidth / 2;
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            paint.setColor(item.color);
            paint.setStrokeWidth(item.lineWidth);
            canvas.drawArc(bounds, -90, 360 * (item.position - item.min) / (item.max - item.min), false, paint);
        }
    }
}
