/*
 * Stand-in for the DecoView library's event (the library is not served here): after its delay
 * and over its duration, an EVENT_SHOW fades the whole view in (or out), and any other event moves
 * the series at its index to its position. Built through a_2.b_2.
 */
package com.hookedonplay.decoviewlib.c;

public class a_2 {
    /** EVENT_SHOW, or null for a move. */
    public final c_2 type;
    public final boolean show;
    public final float position;
    /** The series to move. */
    public final int index;
    public final long delay;
    public final long duration;
    public final d_2 listener;

    private a_2(b_2 builder) {
        type = builder.type;
        show = builder.show;
        position = builder.position;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
        listener = builder.listener;
    }

    public enum c_2 {
        EVENT_SHOW
    }

    /** Told when the event starts (a) and ends (b). */
    public interface d_2 {
        void a(a_2 event);

        void b(a_2 event);
    }

    public static class b_2 {
        private c_2 type;
        private boolean show;
        private float position;
        private int index = -1;
        private long delay;
        private long duration = 1000;
        private d_2 listener;

        public b_2(c_2 type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public b_2(float position) {
            this.position = position;
        }

        public b_2 a(int index) {
            this.index = index;
            return this;
        }

        public b_2 a(long delay) {
            this.delay = delay;
            return this;
        }

        public b_2 b(long duration) {
            this.duration = duration;
            return this;
        }

        public b_2 a(d_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
