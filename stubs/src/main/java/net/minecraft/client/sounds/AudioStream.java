/*
 * Stand-in for Minecraft's AudioStream: decoded audio that the sound engine reads as it plays, in
 * PCM buffers of the stream's format.
 */
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Up to {@code size} bytes of PCM; an empty buffer at the end. */
    ByteBuffer read(int size) throws IOException;
}
