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

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each move event reads its series' position only when it starts, after its delay, so events
 * queued on one series run on from where the last ended. onDraw insets each arc by half its line
 * width to keep the stroke inside the view, and sweeps 360 × (position − min) / (max − min):
 * position 25 on 0..100 sweeps 90°.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index, for the events that move it. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Plays an event. */
    public void addEvent(final DecoEvent event) {
        final SeriesItem item = event.type == DecoEvent.EventType.EVENT_SHOW ? null : series.get(event.index);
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
                    event.listener.onEventStart(event);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (event.listener != null) {
                    event.listener.onEventEnd(event);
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
        for (SeriesItem item : series) {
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
