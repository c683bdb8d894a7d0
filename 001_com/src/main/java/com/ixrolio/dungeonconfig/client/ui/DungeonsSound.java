/*
 * Plays independent sounds through the vanilla sound engine by handing it an AudioStream
 * registered under a generated id. play builds a Source and returns a Handle at once; launch
 * fetches and opens the stream on the LOADER worker, then hops to the client thread to publish it
 * in DungeonsMusic.PENDING and start it with DungeonsAudio.play. Engine ticks reach the owning
 * Handle through tick(Object) and the PLAYING map. The position is worked out from wall-clock time
 * as offset plus elapsed time minus paused time, so no engine read position is needed. A
 * generation counter, bumped by every launch and stop, lets a load that finishes after being
 * superseded close its stream instead of playing it.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.Threads;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Independent sounds with their own volume, pause, seek and stop, each played as a vanilla
 * {@link AudioStream} polled by the sound engine.
 *
 * <p>The engine paces reads of the stream to real time, so the position is the offset the stream
 * was opened at plus the elapsed time, minus paused time; the game's paused state and the gaps
 * between {@link #tick ticks} give the pause clock. Seeking re-opens the stream at the requested
 * offset; live streams can't seek.
 */
public final class DungeonsSound {
    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");
    /**
     * Download cap for URL sounds, 128 << 20 = 134,217,728 bytes, passed to the clip cache fetch.
     */
    private static final long MAX_DOWNLOAD = 128L << 20;

    /**
     * Shared by every launch and by every LoopStream that opens its next pass, so stream opening
     * and downloading stay off the client thread.
     */
    private static final ExecutorService LOADER = Threads.daemonExecutor("DungeonsUi sound loader");
    /**
     * Source of unique stream ids "s1", "s2", …, so two sounds never collide in PENDING.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    /**
     * Nominal length of one game tick, 20 ticks a second; used to tell how much read-ahead audio
     * was actually heard around a pause.
     */
    private static final long TICK_MS = 50L;

    /** A gap between ticks past this means the client was paused (vanilla stops ticking then). */
    private static final long MISSED_PAUSE_MS = 1_000L;

    /** Every active playback by its sound instance, so {@link #tick} can find it again. */
    private static final Map<Object, Handle> PLAYING = new HashMap<>();

    private DungeonsSound() {}

    /** Formats this plays — the music formats plus the video ones. */
    public static final List<String> EXTENSIONS;

    static {
        // Merges both lists in order, skipping duplicates; List.copyOf makes the result
        // unmodifiable.
        List<String> all = new ArrayList<>(DungeonsMusic.EXTENSIONS);
        for (String e : DungeonsVideo.EXTENSIONS) {
            if (!all.contains(e)) all.add(e);
        }
        EXTENSIONS = List.copyOf(all);
    }

    /** Opens a fresh stream over one of a sound's backing files, starting at {@code seconds}. */
    interface Source {
        AudioStream open(double seconds) throws Exception;

        /** Fetches whatever {@link #open} needs; the returned future completes once it's there. */
        default CompletableFuture<?> ready() { return CompletableFuture.completedFuture(null); }

        /**
         * Length in seconds, or -1 when unknown; launch copies it into the handle's duration, and
         * position() only clamps or wraps when it is positive.
         */
        default double seconds() { return -1; }

        /** False for a live stream, which can't be re-opened at an offset. */
        default boolean seekable() { return true; }
    }

    /**
     * LOADING moves to PLAYING or FAILED once launch completes; PLAYING and PAUSED switch through
     * setPaused; STOPPED comes from stop() or from state() noticing the engine has finished; every
     * seek goes back to LOADING.
     */
    public enum State {
        /** Fetching/measuring before playing. */
        LOADING,
        PLAYING,
        PAUSED,
        STOPPED,
        FAILED
    }

    /**
     * A started (or pending) sound effect.
     */
    public static final class Handle {
        /**
         * Only used to name the sound in the failure log.
         */
        private final String label;
        private final SoundSource category;
        private final boolean loop;
        /**
         * Volatile because the LOADER thread reads it inside launch.
         */
        private volatile Source source;
        private volatile State state = State.LOADING;
        private volatile @Nullable String error;
        /** The engine sound instance once it has started, and its stream. */
        private @Nullable Object instance;
        private @Nullable AudioStream stream;
        /**
         * Kept clamped to 0..1 so a relaunch after a seek starts at the same level.
         */
        private float volume;
        /**
         * The last pause request, kept so launch can apply it when the stream starts, including
         * after a seek.
         */
        private boolean wantPaused;
        /** Bumped by every {@link #stop}/{@link #seek}, so a load's result that's superseded on
         *  arrival can be dropped instead of played. */
        private int generation;
        /** Seconds the current stream was opened at: a stream read continuously from there is in
         *  real time, so the time elapsed gives the position. */
        private double offset;
        /**
         * Wall-clock ms when the current instance started; the zero point of the position clock.
         */
        private long startedAt;
        /**
         * -1 until measured; launch measures only while it is still negative, so later seeks keep
         * the first value.
         */
        private volatile double duration = -1;

        private Handle(String label, SoundSource category, float volume, boolean loop) {
            this.label = label;
            this.category = category;
            this.volume = volume;
            this.loop = loop;
        }

        public State state() {
            // Finds out lazily that the engine dropped the instance, because the sound ended or
            // was stopped elsewhere. The position is saved into offset before clearing, so
            // position() goes on reporting where playback stopped: a 10 s clip that ran out
            // reports 10.
            if (instance != null && (state == State.PLAYING || state == State.PAUSED) && !DungeonsAudio.playing(instance)) {
                offset = position();
                state = State.STOPPED;
                PLAYING.remove(instance);
                this.instance = null;
            }
            return state;
        }

        public boolean loading() { return state() == State.LOADING; }

        public boolean active() {
            State s = state();
            return s == State.LOADING || s == State.PLAYING || s == State.PAUSED;
        }

        /** Also true for a pause requested while loading, which is applied once the sound starts. */
        public boolean paused() {
            // && binds tighter than ||, so this reads PAUSED, or LOADING with a pause pending.
            return state() == State.PAUSED || state == State.LOADING && wantPaused;
        }

        public @Nullable String error() { return error; }

        /**
         * The recording's total length in seconds — resolved once it starts, or {@code -1} where
         * it can't be measured, as for live radio.
         */
        public double duration() { return duration; }

        /**
         * The playback position in seconds — the seek offset plus the elapsed time, minus paused
         * time, clamped to the recording's length (or wrapped into it when looping).
         */
        public double position() {
            long now = System.currentTimeMillis();
            // Syncing first lets a game pause that began since the last tick freeze the clock
            // before it is read.
            sync(now);
            double at = offset;
            if (state == State.PLAYING || state == State.PAUSED) {
                // Example: opened at offset 30, started at 1 000 ms, now 6 000 ms, 2 000 ms
                // paused, gives 30 + 3 = 33 s. While a pause stretch is open, pausedAt stands in
                // for now, so the value holds still.
                at += ((pausedAt != 0 ? pausedAt : now) - startedAt - pausedTotal) / 1000.0;
            }
            double d = duration;
            // With a 20 s duration, 33 s wraps to 13 when looping and clamps to 20 otherwise.
            if (d > 0) at = loop ? at % d : Math.min(at, d);
            return Math.max(0, at);
        }

        /** False for sources that can't be re-opened at an offset ({@link #seek} is then a no-op). */
        public boolean seekable() { return source != null && source.seekable(); }

        /** Adjusts the volume — live on the playing instance. */
        public void setVolume(float value) {
            volume = Math.max(0, Math.min(1, value));
            // With no instance yet, the value waits in the field until launch applies it.
            if (instance != null) DungeonsAudio.volume(instance, volume);
        }

        /**
         * Pauses or resumes. A request made while loading is applied once the sound starts.
         */
        public void setPaused(boolean paused) {
            wantPaused = paused;
            State s = state();
            // While loading or stopped, only wantPaused records the request.
            if (instance == null || s != State.PLAYING && s != State.PAUSED) return;
            // Already in the requested state, so the engine and the clock are left untouched.
            if (paused == (s == State.PAUSED)) return;
            long now = System.currentTimeMillis();
            // Syncing first settles any game-pause hold before the user pause changes what counts
            // as frozen.
            sync(now);
            DungeonsAudio.pause(instance, paused);
            // The explicit pause or resume takes over the clock from any game-pause hold;
            // clock(now) then opens or closes the paused stretch to match the new state.
            held = false;
            state = paused ? State.PAUSED : State.PLAYING;
            clock(now);
        }

        /**
         * Whether this handle's category is paused along with the game (music and UI are not).
         */
        private boolean pausable() {
            // Every other category, including MASTER, freezes when the game pauses.
            return category != SoundSource.MUSIC && category != SoundSource.UI;
        }

        /**
         * Starts or ends a paused stretch on the position clock to match the current state.
         */
        private void clock(long now) {
            // A stretch opens when the user paused or a game pause holds the clock. It closes when
            // neither applies, and its length is added to pausedTotal; Math.max keeps a backwards
            // clock step from lowering the total.
            boolean frozen = state == State.PAUSED || held;
            if (frozen && pausedAt == 0) pausedAt = now;
            else if (!frozen && pausedAt != 0) {
                pausedTotal += Math.max(0, now - pausedAt);
                pausedAt = 0;
            }
        }

        /** Whether the game was paused at the last sync. */
        private boolean gamePaused;
        /**
         * Whether a game pause was seen since the last tick.
         */
        private boolean pauseSeen;
        /**
         * True while the clock is frozen by a game pause rather than a user pause.
         */
        private boolean held;
        /**
         * pausedAt is the start of the open paused stretch, 0 when none is open; pausedTotal is
         * the sum of closed stretches since startedAt.
         */
        private long pausedAt, pausedTotal;

        /**
         * Reacts only to changes in the game's paused state, by comparing with gamePaused from the
         * previous call.
         */
        private void sync(long now) {
            if (instance == null || state != State.PLAYING && state != State.PAUSED) return;
            // Freeze the clock while the game is paused.
            boolean paused = pausable() && DungeonsAudio.paused();
            if (paused) this.pauseSeen = true;
            if (paused && !gamePaused) {
                held = true;
                // Playback stopped at the last tick: everything since was read ahead, not heard.
                clock(Math.min(now, Math.max(startedAt, lastTick + TICK_MS)));
            } else if (!paused && held) {
                held = false;
                clock(now);
            }
            gamePaused = paused;
        }

        /** Time of the last tick seen. */
        private long lastTick;

        /** Called each tick while this handle's sound plays. */
        private void tick() {
            if (instance == null) return;
            long now = System.currentTimeMillis();
            // A long gap between ticks in singleplayer with no pause seen: the missed time wasn't
            // heard, so it's counted as paused.
            if (!pauseSeen && !held && pausedAt == 0 && lastTick != 0 && pausable()
                    && now - lastTick > MISSED_PAUSE_MS && Minecraft.getInstance().hasSingleplayerServer()) {
                pausedTotal += now - lastTick - TICK_MS;
            }
            // Cleared each tick so the next gap check only sees pauses from the new interval.
            pauseSeen = false;
            lastTick = now;
            sync(now);
            // Re-sends the pause every tick, so the engine instance of a PAUSED handle stays
            // paused.
            if (state == State.PAUSED) DungeonsAudio.pause(instance, true);
        }

        /** Moves the playhead, keeping the play/pause state and volume. Local recordings only. */
        public void seek(double seconds) {
            if (!seekable() || state == State.FAILED) return;
            double d = duration;
            // With a known length, the target is clamped to [0, d − 0.05]: d = 120 and seconds =
            // 500 gives 119.95. With the length unknown, only negatives are floored.
            double to = Math.max(0, d > 0 ? Math.min(seconds, Math.max(0, d - 0.05)) : seconds);
            // Keeps the current or pending pause so the reopened stream comes back in the same
            // state.
            wantPaused = paused();
            // Ends the old instance; launch then bumps generation, so an older load still in
            // flight is discarded when it arrives.
            release();
            // Set now so position() reports the target while the new stream loads.
            offset = to;
            launch(this, to);
        }

        public void stop() {
            // Invalidate any in-flight load so its completion stops itself.
            generation++;
            // Taken before release clears the instance, so position() after stop still reports
            // where it stopped.
            if (state == State.PLAYING || state == State.PAUSED) offset = position();
            release();
            // A FAILED handle stays FAILED, so its error remains visible.
            if (state != State.FAILED) state = State.STOPPED;
        }

        private void release() {
            // A started stream is ended through the engine instance; only a stream never handed to
            // an instance is closed here.
            if (instance != null) {
                PLAYING.remove(instance);
                DungeonsAudio.stop(instance);
            } else if (stream != null) {
                close(stream);
            }
            instance = null;
            stream = null;
        }

        private void fail(String why) {
            this.error = why;
            this.state = State.FAILED;
        }
    }

    /**
     * Plays a local recording, seekable.
     */
    public static Handle play(Path file, SoundSource source, float volume, boolean loop) {
        return start(new Source() {
            @Override
            public AudioStream open(double seconds) throws Exception {
                // Every open, including a seek, reopens the file at the requested offset; the
                // length is read from the same file.
                return DungeonsMusic.openAny(file, seconds);
            }

            @Override
            public double seconds() {
                return DungeonsMusic.seconds(file);
            }
        }, file.getFileName().toString(), source, volume, loop);
    }

    /** Plays a direct URL — fetched to the clip cache, or streamed live for an {@code .m3u8}. */
    public static Handle play(String url, SoundSource source, float volume, boolean loop) {
        // An .m3u8 URL is opened live with the offset ignored, keeps the default length of -1 and
        // can't seek.
        if (DungeonsMedia.hasExtension(url, List.of(".m3u8"))) {
            return start(new Source() {
                @Override
                public AudioStream open(double seconds) throws Exception {
                    return DungeonsMusic.openLive(url);
                }

                @Override
                public boolean seekable() {
                    return false;
                }
            }, url, source, volume, loop);
        }
        // One-element holder for the downloaded path, shared by all three methods: ready fills it
        // and open and seconds read it on the LOADER thread.
        Path[] local = new Path[1];
        return start(new Source() {
            @Override
            public CompletableFuture<?> ready() {
                Path known = local[0];
                // A finished download that is still on disk is reused, so seeks and relaunches
                // don't fetch again; if the file is gone it is fetched anew.
                if (known != null && Files.isRegularFile(known)) return CompletableFuture.completedFuture(known);
                return DungeonsMediaCache.fetch(url, MAX_DOWNLOAD).thenAccept(path -> local[0] = path);
            }

            @Override
            public AudioStream open(double seconds) throws Exception {
                // Reaching open without a download fails the load, which launch reports as the
                // handle's error.
                if (local[0] == null) throw new IOException("the download hasn't finished");
                return DungeonsMusic.openAny(local[0], seconds);
            }

            @Override
            public double seconds() {
                return local[0] == null ? -1 : DungeonsMusic.seconds(local[0]);
            }
        }, url, source, volume, loop);
    }

    private static Handle start(Source src, String label, SoundSource category, float volume, boolean loop) {
        Handle h = new Handle(label, category, Math.max(0, Math.min(1, volume)), loop);
        h.source = src;
        launch(h, 0);
        return h;
    }

    /** Fetches/measures off-thread, then opens the stream at {@code from} and starts it on the engine. */
    private static void launch(Handle h, double from) {
        // The generation captured here is checked again on the client thread to spot a superseded
        // load.
        int gen = ++h.generation;
        h.state = State.LOADING;
        // Only the first launch measures; seeks reuse the stored duration.
        boolean measure = h.duration < 0;
        h.source.ready()
                .thenApplyAsync(ignored -> {
                    try {
                        // A looping sound is wrapped so later passes restart at 0; only the first
                        // pass starts at from.
                        AudioStream s = h.loop ? new LoopStream(h.source, from) : h.source.open(from);
                        if (measure) h.duration = h.source.seconds();
                        return s;
                    } catch (Exception e) {
                        // Checked exceptions become unchecked so the future completes with them;
                        // the message falls back to toString when there is none.
                        throw new RuntimeException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
                    }
                }, LOADER)
                .whenComplete((stream, failure) -> Minecraft.getInstance().execute(() -> {
                    // Stopped, replaced or sought past while it loaded — the handle owns nothing
                    // any more, so the stream is nobody's to play.
                    if (gen != h.generation) {
                        if (stream != null) close(stream);
                        return;
                    }
                    if (failure != null || stream == null) {
                        // A stream of null with no failure means there was nothing to play.
                        String why = failure == null ? "nothing to play" : Threads.rootMessage(failure);
                        LOGGER.warn("Couldn't play sound \"{}\": {}", h.label, why);
                        h.fail(why);
                        return;
                    }
                    String id = "s" + IDS.incrementAndGet();
                    // Published before play() resolves the id, so the engine's read finds it.
                    DungeonsMusic.PENDING.put(id, stream);
                    Object instance;
                    try {
                        // The engine resolves the location path built from this id, which finds
                        // the stream published in PENDING.
                        instance = DungeonsAudio.play(DungeonsFonts.namespace, DungeonsMusic.STREAM_FOLDER + id, h.volume, h.category);
                    } catch (RuntimeException e) {
                        // An engine exception is treated like a missing instance.
                        instance = null;
                    }
                    if (instance == null) {
                        DungeonsMusic.PENDING.remove(id);
                        close(stream);
                        h.fail("the sound engine is not available");
                        return;
                    }
                    h.instance = instance;
                    h.stream = stream;
                    // Resets the whole position clock for the new instance; lastTick starts at
                    // startedAt, so the first missed-gap check counts from the start.
                    h.offset = from;
                    h.startedAt = System.currentTimeMillis();
                    h.pausedTotal = h.pausedAt = 0;
                    h.held = false;
                    h.pauseSeen = false;
                    h.lastTick = h.startedAt;
                    h.state = State.PLAYING;
                    // Seeded with the current game pause, so sync reacts only to changes after the
                    // start, and an already-paused game doesn't count as a missed gap.
                    h.gamePaused = h.pausable() && DungeonsAudio.paused();
                    h.pauseSeen = h.gamePaused;
                    // Sweep finished instances so the map doesn't keep every sound ever played.
                    PLAYING.keySet().removeIf(i -> !DungeonsAudio.playing(i));
                    PLAYING.put(instance, h);
                    DungeonsAudio.volume(instance, h.volume);
                    // Applies a pause requested while loading or kept across a seek.
                    if (h.wantPaused) h.setPaused(true);
                }));
    }

    /** Dispatch a vanilla world tick to whichever sound the instance belongs to. */
    static void tick(Object instance) {
        // Instances with no handle, such as other sounds, are ignored.
        Handle h = PLAYING.get(instance);
        if (h != null) h.tick();
    }

    /**
     * Closing here is best effort; an IOException is dropped.
     */
    private static void close(AudioStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Plays a source over and over as one stream: the next pass opens on a worker while the
     * current one keeps reading, and silence fills in until it's ready.
     */
    private static final class LoopStream implements AudioStream {
        private final Source source;
        /**
         * The pass currently being read; replaced when the next pass takes over.
         */
        private AudioStream inner;
        /** The next pass, opening or open, waiting for the current one to run out. */
        private volatile @Nullable CompletableFuture<AudioStream> next;
        private volatile boolean closed;

        LoopStream(Source source, double from) throws Exception {
            this.source = source;
            this.inner = source.open(from);
        }

        @Override
        public AudioFormat getFormat() {
            return inner.getFormat();
        }

        @Override
        public ByteBuffer read(int bytes) throws IOException {
            // After close, every read returns an empty buffer.
            if (closed) return BufferUtils.createByteBuffer(0);
            ByteBuffer b = inner.read(bytes);
            if (b != null && b.hasRemaining()) {
                // Once the current pass is decoded, start opening the next one in the background.
                if (source.seekable() && DungeonsMusic.decoded(inner)) prepare();
                return b;
            }
            // The pass gave no bytes but hasn't ended, so silence of the requested size keeps the
            // engine fed.
            if (!DungeonsMusic.ended(inner)) return DungeonsMusic.silence(inner.getFormat(), bytes);
            // The pass ended: get the next pass, starting it if needed, and fill with silence
            // until it is open.
            CompletableFuture<AudioStream> pending = prepare();
            if (!pending.isDone()) return DungeonsMusic.silence(inner.getFormat(), bytes);
            // Consumed, so the following pass will be opened fresh.
            next = null;
            AudioStream fresh = pending.isCompletedExceptionally() ? null : pending.join();
            if (fresh == null || closed || !fresh.getFormat().matches(inner.getFormat())) {
                // A failed reopen, or a pass whose format doesn't match the first one —
                // either way end the stream here and close it, so the loop stops instead of going
                // silent with its file handles held forever.
                if (fresh != null) fresh.close();
                return BufferUtils.createByteBuffer(0);
            }
            inner.close();
            inner = fresh;
            // Reads from the new pass at once; if it ends with nothing to give, an empty buffer
            // ends the stream instead of looping silence.
            ByteBuffer first = inner.read(bytes);
            if (first != null && first.hasRemaining()) return first;
            return DungeonsMusic.ended(inner) ? BufferUtils.createByteBuffer(0) : DungeonsMusic.silence(inner.getFormat(), bytes);
        }

        /** Starts opening the next pass if one isn't already open, or opening, or ready. */
        private CompletableFuture<AudioStream> prepare() {
            // Returning the pending future means at most one next pass is ever opening.
            CompletableFuture<AudioStream> pending = next;
            if (pending != null) return pending;
            pending = CompletableFuture.supplyAsync(() -> {
                try {
                    return source.open(0);
                } catch (Exception e) {
                    // Wrapped for the future; read checks isCompletedExceptionally before calling
                    // join.
                    throw new CompletionException(e);
                }
            }, LOADER);
            next = pending;
            // The handle stopped while this opened: the finished pass is ours to close.
            if (closed) pending.thenAccept(DungeonsSound::close);
            return pending;
        }

        @Override
        public void close() throws IOException {
            // Flagged first, so a read in progress or a prepare that races this close sees it; a
            // pass still opening is closed once it is ready.
            closed = true;
            CompletableFuture<AudioStream> pending = next;
            next = null;
            if (pending != null) pending.thenAccept(DungeonsSound::close);
            inner.close();
        }
    }

}
