/*
 * Stand-in for Minecraft's Channel: one source that plays a sound's stream. There is no sound device:
 * the sound engine's thread calls pump, which reads from the stream as much PCM as has played since
 * the last call at the stream's rate (nothing while paused), and keeps how much was read and how loud
 * the last of it was at the channel's volume. The stream's end stops the channel.
 */
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.jetbrains.annotations.Nullable;

public class Channel {
    private final int source;
    private volatile float volume = 1f;
    private volatile boolean paused;
    private volatile boolean stopped;
    private @Nullable AudioStream stream;
    private long pumpedAt;
    /** Bytes that have played but weren't read yet. */
    private double owed;
    private volatile double secondsRead;
    /** Root mean square of the last samples read, times the volume: 0 is silent, 1 full scale. */
    private volatile double level;

    public Channel(int source) {
        this.source = source;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float volume() {
        return volume;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    public boolean paused() {
        return paused;
    }

    /** Starts playing the stream. */
    public synchronized void attachStream(AudioStream stream) {
        this.stream = stream;
        pumpedAt = System.nanoTime();
        if (stopped) close();
    }

    /** Reads what has played since the last call. */
    public synchronized void pump() {
        long now = System.nanoTime();
        long elapsed = now - pumpedAt;
        pumpedAt = now;
        if (stream == null || stopped || paused) return;
        AudioFormat format = stream.getFormat();
        int frame = Math.max(1, format.getFrameSize());
        double perSecond = format.getFrameRate() * frame;
        owed = Math.min(owed + elapsed / 1e9 * perSecond, perSecond / 2);
        int size = (int) (owed / frame) * frame;
        if (size <= 0) return;
        try {
            ByteBuffer data = stream.read(size);
            if (data == null || !data.hasRemaining()) {
                stop();
                return;
            }
            owed -= data.remaining();
            secondsRead += data.remaining() / perSecond;
            level = rms(data, format) * volume;
        } catch (IOException e) {
            stop();
        }
    }

    private static double rms(ByteBuffer data, AudioFormat format) {
        if (format.getSampleSizeInBits() != 16) return 0;
        data.order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int samples = data.remaining() / 2;
        for (int i = 0; i < samples; i++) {
            double sample = data.getShort(data.position() + i * 2) / 32768.0;
            sum += sample * sample;
        }
        return samples == 0 ? 0 : Math.sqrt(sum / samples);
    }

    /** Stops playing and closes the stream. */
    public synchronized void stop() {
        stopped = true;
        close();
    }

    private void close() {
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
            // the stream is done with either way
        }
    }

    public boolean stopped() {
        return stopped;
    }

    public double secondsRead() {
        return secondsRead;
    }

    public double level() {
        return level;
    }
}
