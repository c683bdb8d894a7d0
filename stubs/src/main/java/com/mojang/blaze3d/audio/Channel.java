/*
 * Stand-in for Minecraft's Channel: one OpenAL source that plays a sound. The stand-in has no sound
 * device, so a channel only keeps the state it is set to.
 */
package com.mojang.blaze3d.audio;

public class Channel {
    private final int source;
    private float volume = 1f;
    private boolean paused;

    public Channel(int source) {
        this.source = source;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }
}
