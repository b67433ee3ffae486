/*
 * Stand-in for the DecoView library's event (the library is not served here): after its delay
 * and over its duration, an EVENT_SHOW fades the whole view in (or out), and any other event moves
 * the series at its index to its position. Built through DecoEvent.Builder.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    /** EVENT_SHOW, or null for a move. */
    public final EventType type;
    public final boolean show;
    public final float position;
    /** The series to move. */
    public final int index;
    public final long delay;
    public final long duration;
    public final ExecuteEventListener listener;

    private DecoEvent(Builder builder) {
        type = builder.type;
        show = builder.show;
        position = builder.position;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
        listener = builder.listener;
    }

    public enum EventType {
        EVENT_SHOW
    }

    /** Told when the event starts and ends. */
    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    public static class Builder {
        private EventType type;
        private boolean show;
        private float position;
        private int index = -1;
        private long delay;
        private long duration = 1000;
        private ExecuteEventListener listener;

        public Builder(EventType type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public Builder(float position) {
            this.position = position;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
