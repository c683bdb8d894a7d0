/*
 * Stand-in for velocityprime's VelocityPlayer (the mods' maker's media library): plays a file or link by
 * running ffmpeg from PATH on its own daemon thread. ffmpeg reads the input in real time (-re), loops it when
 * asked (-stream_loop -1), scales it to cover the asked size, crops it to exactly that size, blurs it when asked
 * (gblur) and writes raw frames to a pipe; each frame goes into the next of frameQueue direct buffers. The
 * state is ENDED when the media ends, ERROR with ffmpeg's error text when ffmpeg fails.
 */
package com.ixrolio.velocityprime.player;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

import standin.ProcessErrors;

public final class VelocityPlayer {
    private final PlayerOptions options;
    /** Done at the first frame or the end, failed when ffmpeg fails first. */
    private final CompletableFuture<Void> loaded = new CompletableFuture<>();
    private volatile PlayerState state = PlayerState.LOADING;
    private volatile @Nullable Throwable lastError;
    private volatile @Nullable VideoFrame frame;
    private volatile long frameVersion;
    private @Nullable Process ffmpeg;
    private volatile boolean closed;

    public VelocityPlayer(PlayerOptions options) {
        this.options = options;
    }

    /** The link is ffmpeg's input, and ffmpeg fetches it. */
    public CompletableFuture<Void> load(String url) {
        return start(url);
    }

    public CompletableFuture<Void> load(Path file) {
        return start(file.toAbsolutePath().toString());
    }

    public PlayerState state() {
        return state;
    }

    public @Nullable Throwable lastError() {
        return lastError;
    }

    /** The newest frame, null before the first. */
    public @Nullable VideoFrame frame() {
        return frame;
    }

    /** Goes up by one with every new frame. */
    public long frameVersion() {
        return frameVersion;
    }

    public synchronized void close() {
        closed = true;
        if (ffmpeg != null) ffmpeg.destroy();
    }

    private CompletableFuture<Void> start(String input) {
        Thread thread = new Thread(() -> play(input), "velocityprime player");
        thread.setDaemon(true);
        thread.start();
        return loaded;
    }

    private void play(String input) {
        int width = options.width;
        int height = options.height;
        String filter = "scale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d"
                .formatted(width, height, width, height);
        if (options.blur > 0) filter += String.format(Locale.ROOT, ",gblur=sigma=%.2f", options.blur);
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-re"));
        if (options.loop) command.addAll(List.of("-stream_loop", "-1"));
        command.addAll(List.of("-i", input, "-an", "-vf", filter,
                "-pix_fmt", options.pixelFormat.name().toLowerCase(Locale.ROOT), "-f", "rawvideo", "pipe:1"));
        try {
            Process process;
            synchronized (this) {
                if (closed) return;
                process = new ProcessBuilder(command).start();
                ffmpeg = process;
            }
            CompletableFuture<String> errors = ProcessErrors.lastLine(process);
            int size = width * height * 4;
            VideoFrame[] queue = new VideoFrame[options.frameQueue];
            for (int i = 0; i < queue.length; i++) queue[i] = new VideoFrame(ByteBuffer.allocateDirect(size));
            ReadableByteChannel in = Channels.newChannel(process.getInputStream());
            long version = 0;
            while (true) {
                VideoFrame next = queue[(int) (version % queue.length)];
                ByteBuffer pixels = next.buffer().clear();
                while (pixels.hasRemaining() && in.read(pixels) >= 0) {
                    // reads until the frame is whole or ffmpeg's output ends
                }
                if (pixels.hasRemaining()) break;
                pixels.rewind();
                frame = next;
                frameVersion = ++version;
                state = PlayerState.PLAYING;
                loaded.complete(null);
            }
            int code = process.waitFor();
            if (code != 0 && !closed) throw ProcessErrors.failure(code, errors);
            state = PlayerState.ENDED;
            loaded.complete(null);
        } catch (IOException | InterruptedException e) {
            // A closed player's ffmpeg was stopped on purpose, which is no failure.
            if (closed) return;
            lastError = e;
            state = PlayerState.ERROR;
            loaded.completeExceptionally(e);
        }
    }
}
