/*
 * The clock and easing the Dungeons screens animate with: a monotonic millisecond clock that never
 * reads 0 (callers use 0 for "not set"), clamped easing curves that reach exactly 1, timers that
 * count from a start, and smoothed values that glide towards a target at a per-second rate.
 */
package com.ixrolio.dungeonconfig.client.ui;

public final class DungeonsAnim {
    /** Nanosecond reading the clock counts from, so the first reading is 1. */
    private static final long ORIGIN = System.nanoTime();

    private DungeonsAnim() {}

    /** Milliseconds since the class loaded plus one: monotonic, and never 0. */
    public static long millis() {
        return (System.nanoTime() - ORIGIN) / 1_000_000L + 1;
    }

    public static float clamp01(float t) {
        return t < 0f ? 0f : Math.min(t, 1f);
    }

    /** Cubic ease-out of {@code t} clamped to 0..1: fast at first, settling at exactly 1. */
    public static float easeOut(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    /** Cubic ease-in-out of {@code t} clamped to 0..1: slow at both ends, exactly 1 at the end. */
    public static float easeInOut(float t) {
        float c = clamp01(t);
        if (c < 0.5f) return 4f * c * c * c;
        float u = 2f - 2f * c;
        return 1f - u * u * u / 2f;
    }

    /** Time since {@link #start()}. A timer never started counts as finished and not running. */
    public static final class Timer {
        private long startedAt;

        /** Starts (or restarts) the timer now. */
        public void start() {
            startedAt = millis();
        }

        /** How far into a span of {@code ms} milliseconds the timer is, 0 to 1; 1 when never started. */
        public float progress(long ms) {
            if (startedAt == 0L || ms <= 0L) return 1f;
            return clamp01((millis() - startedAt) / (float) ms);
        }

        /** Whether the timer was started less than {@code ms} milliseconds ago. */
        public boolean running(long ms) {
            return startedAt != 0L && millis() - startedAt < ms;
        }
    }

    /**
     * A value that glides towards its target: each update closes the gap by the share {@code rate}
     * closes in a second (exponentially). A new or reset one lands on the next target at once.
     */
    public static final class Smooth {
        private final float rate;
        private float target;
        private boolean landing = true;
        public float value;

        public Smooth(float rate) {
            this.rate = rate;
        }

        /** Sets the target to glide to; after a reset the value jumps there instead. */
        public void set(float target) {
            this.target = target;
            if (landing) {
                value = target;
                landing = false;
            }
        }

        /** Puts the value and the target at {@code v} at once. */
        public void snap(float v) {
            value = target = v;
            landing = false;
        }

        /** Makes the next {@link #set} land without gliding. */
        public void reset() {
            landing = true;
        }

        /** Moves the value towards the target over {@code dt} seconds and returns it. */
        public float update(float dt) {
            if (dt > 0f) {
                value += (target - value) * (1f - (float) Math.exp(-rate * dt));
                if (Math.abs(target - value) < 1e-3f) value = target;
            }
            return value;
        }
    }
}
