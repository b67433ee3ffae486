/*
 * Stand-in for the DecoView library's series item (the library is not served here): one arc of a
 * colour and line width over a range, drawn from min to its position. Built through SeriesItem.Builder.
 */
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

public class SeriesItem {
    public final int color;
    public final float min;
    public final float max;
    public final float lineWidth;
    public final Interpolator interpolator;
    public final boolean visible;
    /** Where the arc ends now; DecoView's events move it. */
    public float position;

    private SeriesItem(Builder builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        position = builder.initial;
        lineWidth = builder.lineWidth;
        interpolator = builder.interpolator;
        visible = builder.visible;
    }

    public static class Builder {
        private final int color;
        private float min;
        private float max = 100;
        private float initial;
        private float lineWidth = 10;
        private Interpolator interpolator;
        private boolean visible = true;

        public Builder(int color) {
            this.color = color;
        }

        /** The range and the starting position. */
        public Builder setRange(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        /** Whether the arc is drawn at all. */
        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        /** How the arc moves through an event; linear when none is given. */
        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
