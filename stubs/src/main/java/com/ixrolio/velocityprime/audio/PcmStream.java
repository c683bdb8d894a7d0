/*
 * Stand-in for velocityprime's PcmStream (the mods' maker's media library): decodes a file or link to
 * interleaved signed 16-bit PCM at the asked rate and channel count by running ffmpeg from PATH, which writes
 * s16le to a pipe. A seek restarts ffmpeg at the asked time (-ss); the length is read by ffprobe.
 */
package com.ixrolio.velocityprime.audio;

import com.ixrolio.velocityprime.Velocity;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import standin.ProcessErrors;

public final class PcmStream implements Closeable {
    private final String input;
    private final int sampleRate;
    private final int channels;
    private Process ffmpeg;
    private CompletableFuture<String> errors;
    private byte[] bytes = new byte[0];
    private volatile boolean closed;

    private PcmStream(String input, int sampleRate, int channels) throws IOException {
        this.input = input;
        this.sampleRate = sampleRate;
        this.channels = channels;
        start(0);
    }

    public static PcmStream open(Path file, int sampleRate, int channels) throws IOException {
        return new PcmStream(file.toAbsolutePath().toString(), sampleRate, channels);
    }

    /** The link is ffmpeg's input, and ffmpeg fetches it. */
    public static PcmStream openUrl(String url, Velocity.Http http, int sampleRate, int channels) throws IOException {
        return new PcmStream(url, sampleRate, channels);
    }

    /** Reads up to {@code frames} frames into {@code buffer} from {@code offset} on; 0 at the end. */
    public int readShorts(short[] buffer, int offset, int frames) throws IOException {
        int frameBytes = channels * 2;
        if (bytes.length < frames * frameBytes) bytes = new byte[frames * frameBytes];
        int read = ffmpeg.getInputStream().readNBytes(bytes, 0, frames * frameBytes) / frameBytes;
        ByteBuffer.wrap(bytes, 0, read * frameBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                .get(buffer, offset, read * channels);
        if (read == 0 && !closed) {
            int code;
            try {
                code = ffmpeg.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            if (code != 0) throw ProcessErrors.failure(code, errors);
        }
        return read;
    }

    public void seek(double seconds) throws IOException {
        ffmpeg.destroy();
        start(seconds);
    }

    /** The length in seconds, or -1 when the media doesn't tell. */
    public double durationSeconds() {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", input).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            return Double.parseDouble(new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        ffmpeg.destroy();
    }

    private void start(double seconds) throws IOException {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error"));
        if (seconds > 0) command.addAll(List.of("-ss", String.format(Locale.ROOT, "%.3f", seconds)));
        command.addAll(List.of("-i", input, "-vn", "-f", "s16le", "-ac", String.valueOf(channels),
                "-ar", String.valueOf(sampleRate), "pipe:1"));
        ffmpeg = new ProcessBuilder(command).start();
        errors = ProcessErrors.lastLine(ffmpeg);
    }
}
