/*
 * Plays a background video or a looping frame sequence by handing frames from one daemon producer
 * thread to the render thread through five stream-texture slots. Each slot moves from FREE to
 * WRITING (claimed by the producer), then READY (pixels written and due time set), then SHOWN
 * (uploaded and on screen), and back to FREE. Every step is an atomic change on that slot's state,
 * so the two threads never hold one slot at once. play or frames builds the object through create
 * and starts the thread. The render thread then calls frame each tick and stop once, after which
 * no more writes reach the slots.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.velocityprime.player.PixelFormat;
import com.ixrolio.velocityprime.player.PlayerOptions;
import com.ixrolio.velocityprime.player.PlayerState;
import com.ixrolio.velocityprime.player.VelocityPlayer;
import com.ixrolio.velocityprime.player.VideoFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLongArray;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A looping video or animation behind the menu. A producer thread fills a ring of stream textures, either from
 * VelocityPrime or from frames decoded beforehand, and the render thread uploads and shows the newest frame that is due.
 */
public final class DungeonsVideo {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    /** What counts as a video file to a background picker, as against a picture or an animation. */
    public static final List<String> EXTENSIONS = List.of(
            ".mp4", ".webm", ".mkv", ".mov", ".m4v", ".avi", ".flv", ".ts", ".m3u8");

    /** Quick failures in a row after which playing gives up. */
    private static final int MAX_FAILS = 3;
    /** Gap to the first retry, doubled from there up to the cap while playing keeps dropping. */
    private static final long RECONNECT_MS = 50;
    /**
     * Caps the doubling backoff: from 50 ms the gaps run 100, 200, 400, 800, 1600, 3200, then 5000
     * from there on.
     */
    private static final long MAX_RECONNECT_MS = 5_000;
    /** Playing this long before dropping counts as working, so the next drop is retried fast again. */
    private static final long HEALTHY_NANOS = 60_000_000_000L;
    /** Least time between two reconnect warnings. */
    private static final long WARN_EVERY_NANOS = 60_000_000_000L;

    // The ring of slots and the states each slot goes through
    private static final int SLOTS = 5;
    /**
     * FREE slots may be claimed by the producer; the render thread puts slots back to FREE when it
     * leaves or skips them.
     */
    private static final int FREE = 0;
    private static final int WRITING = 1;
    private static final int READY = 2;
    private static final int SHOWN = 3;

    /** Size of the frames this video delivers, never changed after. */
    public final int width;
    public final int height;

    /**
     * One stream texture per slot, named path_0 to path_4.
     */
    private final DungeonsCanvas.Texture[] textures = new DungeonsCanvas.Texture[SLOTS];
    /**
     * Raw memory address of each slot's stream, 0 where there is none; publishDirect checks it
     * against the stream again before every copy.
     */
    private final long[] addresses = new long[SLOTS];
    /**
     * True only when all five slots had a nonzero address; runPrime then copies frame bytes
     * straight into the slots instead of going through an int buffer.
     */
    private boolean direct;
    private final AtomicInteger[] states = new AtomicInteger[SLOTS];
    /**
     * System.nanoTime at which each READY slot may be shown; frame() picks the latest one already
     * due.
     */
    private final AtomicLongArray due = new AtomicLongArray(SLOTS);
    /** The slot on screen, only the render thread ever reads or changes it. */
    private int front = -1;
    /** Set by {@link #stop()} or on a fatal error to end the producer thread. */
    private volatile boolean stopped;
    /** Held for a whole frame write and by {@link #stop()}, so a stream is never retired while bytes go into it. */
    private final Object pixelsLock = new Object();
    /**
     * Set under pixelsLock by stop(); a publish that takes the lock afterwards writes nothing.
     */
    private boolean released;
    /** The player currently decoding, if any. */
    private volatile @Nullable VelocityPlayer player;
    /**
     * Assigned in create before it is started; as a daemon it doesn't keep the JVM alive.
     */
    private Thread thread;

    private DungeonsVideo(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < SLOTS; i++) {
            states[i] = new AtomicInteger(FREE);
        }
    }

    /**
     * Allocates the ring of stream textures and the daemon thread that runs {@code body} to fill them.
     */
    private static DungeonsVideo create(String namespace, String path, int w, int h, Runnable body, String name) {
        DungeonsVideo video = new DungeonsVideo(w, h);
        boolean direct = true;
        for (int i = 0; i < SLOTS; i++) {
            video.textures[i] = DungeonsCanvas.createStream(namespace, path + "_" + i, w, h, true);
            video.addresses[i] = DungeonsCanvas.streamAddress(video.textures[i]);
            // A single zero address turns the direct path off for every slot, since the producer
            // copies the same way into whichever slot it gets.
            direct &= video.addresses[i] != 0;
        }
        video.direct = direct;
        // A RuntimeException from body ends the thread with a warning; interrupts are handled
        // inside the bodies themselves.
        video.thread = new Thread(() -> {
            try {
                body.run();
            } catch (RuntimeException e) {
                LOGGER.warn("Background animation stopped: {}", e.toString());
            }
        }, name);
        video.thread.setDaemon(true);
        return video;
    }

    /**
     * Starts playing a video file or link, decoded at a size set by the screen's proportions and the blur chosen.
     */
    public static DungeonsVideo play(String namespace, String path, String source, boolean remote,
                                     int screenW, int screenH, int blur, int fps) {
        // A strongly blurred video is decoded small, since the blur hides the detail anyway
        int w = blur >= 15 ? 640 : Math.min(1920, Math.max(320, screenW));
        // Height keeps the screen's ratio: a 2560x1440 screen at blur 0 gives w = 1920 and h =
        // round(1920 * 0.5625) = 1080, while blur 15 or more gives 640x360; the max(1, screenW)
        // keeps a zero width from dividing by zero.
        int h = Math.max(2, Math.round(w * ((float) screenH / Math.max(1, screenW))));
        // Even dimensions
        w &= ~1;
        h &= ~1;
        final int fw = w;
        final int fh = h;
        // The producer body needs the video that create returns, so it reads it through this
        // one-element array, which is filled before the thread starts.
        final DungeonsVideo[] self = new DungeonsVideo[1];
        DungeonsVideo video = create(namespace, path, w, h,
                () -> self[0].runPrime(source, remote, fw, fh, blur, fps), "DungeonsUi video");
        self[0] = video;
        // Started only once self[0] is set, so the body never reads null.
        video.thread.start();
        return video;
    }

    /**
     * Plays already-decoded frames in a loop, each held for its delay but never shorter than one tick at {@code fps}.
     */
    public static DungeonsVideo frames(String namespace, String path, int w, int h,
                                       int[][] frames, int[] delays, int fps) {
        final DungeonsVideo[] self = new DungeonsVideo[1];
        DungeonsVideo video = create(namespace, path, w, h,
                () -> self[0].runFrames(frames, delays, fps), "DungeonsUi animation");
        self[0] = video;
        video.thread.start();
        return video;
    }

    /**
     * The video's current frame as a texture, switching to and uploading the newest frame that is due. Null until the
     * producer has filled a frame at least once.
     */
    public @Nullable DungeonsCanvas.Texture frame() {
        long now = System.nanoTime();
        int best = -1;
        long bestDue = Long.MIN_VALUE;
        // Takes the READY slot with the latest due time not in the future, so a render thread that
        // falls behind jumps to the newest frame instead of working through the backlog.
        for (int i = 0; i < SLOTS; i++) {
            if (states[i].get() == READY && due.get(i) <= now && due.get(i) > bestDue) {
                best = i;
                bestDue = due.get(i);
            }
        }
        // The compare-and-set makes sure the slot is still READY after the scan before it is
        // uploaded and marked SHOWN.
        if (best >= 0 && states[best].compareAndSet(READY, SHOWN)) {
            DungeonsCanvas.uploadStream(textures[best]);
            // The old front is freed only once a newer slot replaces it, so the returned texture
            // always holds a complete frame.
            if (front >= 0 && front != best) {
                states[front].set(FREE);
            }
            front = best;
            // Whatever was decoded between the old frame and this one won't be seen, reclaim it now
            for (int i = 0; i < SLOTS; i++) {
                if (i == best) continue;
                // Example: with slots due at 10, 20 and 30 and 30 chosen, the slots due at 10 and
                // 20 go back to FREE, while a READY slot due after 30 stays for a later call.
                if (due.get(i) < bestDue) {
                    states[i].compareAndSet(READY, FREE);
                }
            }
        }
        return front < 0 ? null : textures[front];
    }

    /**
     * Stops the producer and retires the textures through the font's retire queue, since they may still be drawn
     * this frame.
     */
    public void stop() {
        stopped = true;
        // The interrupt wakes a producer sleeping in runFrames, runPrime or claimSlot so that it
        // returns now.
        if (thread != null) thread.interrupt();
        // A producer waiting on a free slot gives up now, and any write in flight finishes before its
        // stream goes away under it
        synchronized (pixelsLock) {
            released = true;
        }
        for (DungeonsCanvas.Texture t : textures) {
            if (t != null) DungeonsFont.retire(t);
        }
    }

    /**
     * Waits for a free slot and writes the frame into it, to be shown from {@code showAt} on. Returns false once the
     * video is stopped.
     */
    private boolean publish(IntBuffer pixels, long showAt) throws InterruptedException {
        // On a free slot it is left WRITING and owned by this thread until READY is set below.
        int slot = claimSlot();
        if (slot < 0) return false;
        synchronized (pixelsLock) {
            if (released) return false;
            // Rewinding lets the same buffer be written again, as runFrames does on every pass and
            // runPrime on every frame.
            pixels.rewind();
            DungeonsCanvas.writeStream(textures[slot], pixels);
        }
        // The due time is stored before READY, so the render thread never sees a READY slot with
        // an old due time.
        due.set(slot, showAt);
        states[slot].set(READY);
        return true;
    }

    /**
     * Same hand-off for RGBA bytes, copied straight into the slot's memory.
     */
    private boolean publishDirect(ByteBuffer rgba, long showAt) throws InterruptedException {
        int slot = claimSlot();
        if (slot < 0) return false;
        // Four bytes per RGBA pixel; a 1920x1080 frame copies 8,294,400 bytes, computed in long to
        // avoid int overflow.
        long bytes = (long) width * height * 4;
        synchronized (pixelsLock) {
            if (released) return false;
            // A short frame or a moved stream would make the copy write where it shouldn't, stop instead
            if (rgba.capacity() < bytes || DungeonsCanvas.streamPointer(textures[slot]) != addresses[slot]) {
                LOGGER.warn("Background video texture changed underneath it, stopping playback");
                // Setting stopped makes runPrime return after its cleanup, without a retry.
                stopped = true;
                return false;
            }
            // Copies from index 0 of rgba, whatever its position.
            MemoryUtil.memCopy(MemoryUtil.memAddress(rgba, 0), addresses[slot], bytes);
        }
        due.set(slot, showAt);
        states[slot].set(READY);
        return true;
    }

    /** The slot to fill next, waiting on the render thread if none is free; -1 once stopped. */
    private int claimSlot() throws InterruptedException {
        while (!stopped) {
            for (int i = 0; i < SLOTS; i++) {
                // Only FREE slots are taken, so a slot the render thread holds as READY or SHOWN
                // is never overwritten.
                if (states[i].compareAndSet(FREE, WRITING)) {
                    return i;
                }
            }
            // With every slot busy it polls every 2 ms until frame() frees one; an interrupt from
            // stop() throws out of the sleep.
            Thread.sleep(2);
        }
        return -1;
    }

    /** Cycles through frames decoded beforehand; a single frame is published once. */
    private void runFrames(int[][] frames, int[] delays, int fps) {
        // Each frame's pixels are wrapped once for the whole run
        IntBuffer[] buffers = new IntBuffer[frames.length];
        for (int i = 0; i < frames.length; i++) {
            buffers[i] = IntBuffer.wrap(frames[i]);
        }
        // When each frame ends within one pass, in milliseconds
        long[] ends = new long[frames.length];
        // Example: delays 100, 50 and 150 give ends of 100, 150 and 300 and a 300 ms pass.
        long total = 0;
        for (int i = 0; i < frames.length; i++) {
            total += delays[i];
            ends[i] = total;
        }
        // fps 60 gives 16 ms; an fps of 0 or less counts as 1 and gives 1000 ms.
        long tickMs = Math.max(1, 1000 / Math.max(1, fps));
        long start = System.nanoTime();
        int shown = -1;
        try {
            while (!stopped) {
                // Elapsed time folded into one pass; a total of 0 becomes 1, so the modulo can't
                // divide by zero and t is always 0.
                long t = (System.nanoTime() - start) / 1_000_000 % Math.max(1L, total);
                // Walks to the first frame whose end lies past t, so t = 120 with ends 100, 150
                // and 300 gives index 1; the last frame takes whatever time is left.
                int index = 0;
                while (index < frames.length - 1 && t >= ends[index]) index++;
                // Publishing only on a change keeps an unchanged frame from taking up more slots.
                if (index != shown) {
                    // Due at once, so frame() can show it on its next call.
                    if (!publish(buffers[index], System.nanoTime())) return;
                    shown = index;
                    // A single frame has nothing to advance to, so it stays on screen without waking again
                    if (frames.length == 1) return;
                }
                // Sleep until this frame runs out, but never shorter than one tick
                long untilNext = ends[index] - t;
                // At t = 120, frame 1 runs out in 30 ms; at fps 60 the sleep is 30 ms, and at fps
                // 10 it is 100 ms.
                Thread.sleep(Math.max(tickMs, untilNext));
            }
        } catch (InterruptedException ignored) {
            // stop() was called
        }
    }

    /**
     * Plays one source until stopped, preferring a cached local copy of a remote source. A run that ends quickly
     * without a second's worth of frames is retried a second later per failure in a row, and playing gives up after
     * {@link #MAX_FAILS} of them; a run that played a while is retried with a doubling backoff.
     */
    private void runPrime(String source, boolean remote, int width, int height, int blur, int fps) {
        // Poll interval for new frames: fps 30 gives 33 ms.
        long frameMs = Math.max(1L, 1000L / Math.max(1, fps));
        // Quick failures in a row.
        int fails = 0;
        // How long the next failure is retried in, back to the floor once playing lasted.
        long reconnect = 0;
        // When the last reconnect warning went out, rate-limiting them to one in a while.
        long warnedAt = 0;
        // Copy of each frame when the slots can't be written directly, read as little-endian ints
        byte[] bytes = direct ? new byte[0] : new byte[width * height * 4];
        // pixels is a view over bytes, so filling bytes in place changes what publish writes
        // without a new buffer; in direct mode both are empty and unused.
        IntBuffer pixels = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        while (!stopped) {
            // Each attempt is timed from here to judge quick failures.
            long started = System.nanoTime();
            int frames = 0;
            String error = null;
            VelocityPlayer p = null;
            Path inUse = null;
            try {
                String input = source;
                boolean fromLink = remote;
                if (remote) {
                    // A cached copy is marked in use for this attempt and released in finally,
                    // whatever ends the attempt.
                    Path local = DungeonsMediaCache.cached(source);
                    if (local != null) {
                        DungeonsMediaCache.use(local);
                        inUse = local;
                        input = local.toAbsolutePath().toString();
                        fromLink = false;
                    }
                }
                // The decode size equals the slot size, which publishDirect relies on when it
                // copies width * height * 4 bytes.
                PlayerOptions.Builder options = PlayerOptions.builder()
                        .audio(false)
                        .loop(true)
                        .cover(width, height)
                        .pixelFormat(PixelFormat.RGBA)
                        .frameQueue(2);
                if (blur > 0) {
                    // blur is scaled as a percentage onto 0 to 20: 50 becomes 10.0 and 100 becomes
                    // 20.0.
                    options.blur(blur / 100.0 * 20.0);
                }
                p = DungeonsMedia.velocity().player(options.build());
                // Published in the volatile field while decoding and cleared in finally.
                player = p;
                // A link loads in the background and a failure shows up as the ERROR state, a file opens directly
                if (fromLink) {
                    // exceptionally swallows the future's failure, since the loop below reports it
                    // through the ERROR state.
                    p.load(input).exceptionally(e -> null);
                } else {
                    p.load(Path.of(input));
                }
                // Version of the last frame published, so the same frame isn't published twice
                long shown = -1;
                while (!stopped) {
                    PlayerState state = p.state();
                    if (state == PlayerState.ERROR) {
                        error = p.lastError() == null ? "can't be played" : p.lastError().getMessage();
                        break;
                    }
                    // ENDED ends this attempt like an error, and the outer loop counts and retries
                    // it.
                    if (state == PlayerState.ENDED) break;
                    VideoFrame frame = p.frame();
                    long version = p.frameVersion();
                    // frames counts only distinct versions, and the quick-fail test below compares
                    // that count with fps.
                    if (frame != null && version != shown) {
                        shown = version;
                        frames++;
                        // The frame is due at once; the sleep at the end of the loop paces how
                        // often the player is polled.
                        long now = System.nanoTime();
                        ByteBuffer rgba = frame.buffer();
                        boolean ok;
                        if (direct) {
                            ok = publishDirect(rgba, now);
                        } else {
                            // Copies at most one frame's worth of bytes; a shorter buffer leaves
                            // the tail of the previous frame in place.
                            int n = Math.min(bytes.length, rgba.capacity());
                            rgba.get(0, bytes, 0, n);
                            ok = publish(pixels, now);
                        }
                        // false means stopped, and the check after finally turns that into a
                        // return.
                        if (!ok) break;
                    }
                    Thread.sleep(frameMs);
                }
            } catch (InterruptedException ignored) {
                // stop() was called
                return;
            } catch (RuntimeException e) {
                // Any other failure ends this attempt, and its text is kept for the warnings
                // below.
                error = e.toString();
            } finally {
                player = null;
                if (p != null) p.close();
                if (inUse != null) DungeonsMediaCache.release(inUse);
            }
            if (stopped) return;
            long ran = System.nanoTime() - started;
            // Ended within five seconds without a second's worth of frames
            boolean quickFail = frames < fps && ran < 5_000_000_000L;
            // Any run that isn't quick resets the count, so giving up needs three quick failures
            // back to back.
            fails = quickFail ? fails + 1 : 0;
            if (fails >= MAX_FAILS) {
                LOGGER.warn("Couldn't play the video background \"{}\"{}", source,
                        error == null ? "" : ": " + error);
                return;
            }
            // Backing off is for drops after playing; a run that played a while starts back on the floor.
            // Quick failures wait a second per failure in a row instead.
            if (!quickFail) {
                // While each run lasts under a minute, drops wait 50, 100, 200 ms and so on up to
                // 5000; a run of a minute or more starts back at 50.
                reconnect = ran < HEALTHY_NANOS && reconnect != 0
                        ? Math.min(MAX_RECONNECT_MS, reconnect * 2) : RECONNECT_MS;
                // Only warned once retries are backing off, and rate-limited
                long now = System.nanoTime();
                // The first 50 ms retry stays quiet; warnings start with the 100 ms retry and then
                // go out at most once a minute.
                if (reconnect > RECONNECT_MS && (warnedAt == 0 || now - warnedAt >= WARN_EVERY_NANOS)) {
                    warnedAt = now;
                    LOGGER.warn("The video background \"{}\" keeps stopping{}, reconnecting in {} ms",
                            source, error == null ? "" : ": " + error, reconnect);
                }
            }
            try {
                // Quick failures wait 1 s and then 2 s; the third one gives up above, before any
                // sleep.
                Thread.sleep(quickFail ? 1_000L * fails : reconnect);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether there's a frame to show, for the screen to pick the video as the background over an image. */
    public boolean hasFrame() {
        // Unlike frame(), it changes no slot state, so it can be asked before frame() without
        // using up a frame.
        if (front >= 0) return true;
        long now = System.nanoTime();
        for (int i = 0; i < SLOTS; i++) {
            // Same test as the scan in frame(), so true here means frame() would now return a
            // texture.
            if (states[i].get() == READY && due.get(i) <= now) {
                return true;
            }
        }
        return false;
    }

    /** Whether {@code value} can render as a video: a known file extension or a YouTube URL. */
    public static boolean isVideo(String value) {
        return DungeonsMedia.hasExtension(value, EXTENSIONS) || DungeonsMedia.isYoutube(value);
    }

}
