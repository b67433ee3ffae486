/*
 * Stand-in for the DecoView library's series item (the library is not served here): one arc of a
 * colour and line width over a range, drawn from min to its position. Built through i_2.b_2.
 */
package com.hookedonplay.decoviewlib.b;

import android.view.animation.Interpolator;

public class i_2 {
    public final int color;
    public final float min;
    public final float max;
    public final float lineWidth;
    public final Interpolator interpolator;
    public final boolean visible;
    /** Where the arc ends now; DecoView's events move it. */
    public float position;

    private i_2(b_2 builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        position = builder.initial;
        lineWidth = builder.lineWidth;
        interpolator = builder.interpolator;
        visible = builder.visible;
    }

    public static class b_2 {
        private final int color;
        private float min;
        private float max = 100;
        private float initial;
        private float lineWidth = 10;
        private Interpolator interpolator;
        private boolean visible = true;

        public b_2(int color) {
            this.color = color;
        }

        /** The range and the starting position. */
        public b_2 a(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public b_2 a(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        /** Whether the arc is drawn at all. */
        public b_2 a(boolean visible) {
            this.visible = visible;
            return this;
        }

        /** How the arc moves through an event; linear when none is given. */
        public b_2 a(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public i_2 a() {
            return new i_2(this);
        }
    }
}
