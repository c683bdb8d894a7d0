/*
 * Stand-in for velocityprime's PlayerOptions (the mods' maker's media library): how a VelocityPlayer
 * decodes, set through a builder.
 */
package com.ixrolio.velocityprime.player;

public final class PlayerOptions {
    final boolean loop;
    final int width;
    final int height;
    final PixelFormat pixelFormat;
    final int frameQueue;
    final double blur;

    private PlayerOptions(Builder builder) {
        loop = builder.loop;
        width = builder.width;
        height = builder.height;
        pixelFormat = builder.pixelFormat;
        frameQueue = builder.frameQueue;
        blur = builder.blur;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean loop;
        private int width;
        private int height;
        private PixelFormat pixelFormat = PixelFormat.RGBA;
        private int frameQueue = 2;
        private double blur;

        private Builder() {
        }

        /** The stand-in has no sound output, so a player decodes pictures only whatever is asked here. */
        public Builder audio(boolean audio) {
            return this;
        }

        public Builder loop(boolean loop) {
            this.loop = loop;
            return this;
        }

        /** Frames are scaled to cover width x height and cropped to exactly that size. */
        public Builder cover(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder pixelFormat(PixelFormat pixelFormat) {
            this.pixelFormat = pixelFormat;
            return this;
        }

        /** How many frame buffers the player takes turns writing into. */
        public Builder frameQueue(int frameQueue) {
            this.frameQueue = frameQueue;
            return this;
        }

        /** Gaussian blur strength, 0 for none. */
        public Builder blur(double blur) {
            this.blur = blur;
            return this;
        }

        public PlayerOptions build() {
            return new PlayerOptions(this);
        }
    }
}
