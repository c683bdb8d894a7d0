/*
 * Plays menu background music, chosen from a random file in the configured folders, a named file
 * or a URL, and decoded in the background to 48 kHz 16-bit stereo PCM. The UI thread drives it
 * through open, update and close, and tick keeps driving the fade-out after close. A decoded
 * stream is parked in PENDING under a numeric id, and DungeonsAudio.play asks for a sound path
 * that takeStream maps back to that stream. The generation counter is bumped whenever the config,
 * mute or open state changes, so an async load that finishes afterwards closes its stream instead
 * of playing it. TrackStream counts played bytes over a PrimeStream, whose decoder thread fills a
 * bounded queue of sample chunks.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.SafeDownloader;
import com.ixrolio.dungeonconfig.util.Threads;
import com.ixrolio.velocityprime.audio.PcmStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.AudioStream;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DungeonsMusic {
    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    /**
     * File-name suffixes that listMusic accepts when scanning folders for random or named
     * playback.
     */
    public static final List<String> EXTENSIONS = List.of(".ogg", ".oga", ".wav", ".mp3",
            ".flac", ".m4a", ".aac", ".opus", ".aiff", ".aif", ".mka", ".webm");

    /**
     * Fade-in is eased from startedAt over this many milliseconds; fade-out falls linearly over
     * FADE_OUT_MS from fadeOutAt.
     */
    private static final long FADE_IN_MS = 1500L;
    private static final long FADE_OUT_MS = 700L;

    /**
     * Size cap handed to DungeonsMediaCache.fetch for every URL download, including a URL picked
     * from a downloaded list: 128 MiB, or 134,217,728 bytes.
     */
    private static final long MAX_DOWNLOAD = 128L * 1024 * 1024;
    /**
     * Every PcmStream is opened at this rate with 2 channels, matching PrimeStream.FORMAT.
     */
    private static final int RATE = 48000;
    /**
     * Runs the post-download steps and stream opening, which can block for up to 20 s in
     * PrimeStream.start, off the client thread.
     */
    private static final ExecutorService LOADER =
            Threads.daemonExecutor("DungeonsUi music loader");
    private static final Random RANDOM = new Random();

    /**
     * Streams waiting for the sound engine to claim them through takeStream; stopTrack or a failed
     * start removes any entry that was never claimed.
     */
    static final Map<String, AudioStream> PENDING = new ConcurrentHashMap<>();
    static final String STREAM_FOLDER = "dungeonsui_stream/";

    private static List<Path> folders = List.of();
    private static @Nullable Path stateFile;
    /**
     * Trimmed config value, null until the first configure. Empty means a random file from the
     * folders, a URL means download or live stream, and anything else is a file name;
     * DungeonsMediaFiles.isOff decides when music is off.
     */
    private static @Nullable String spec;
    private static float volume = 0.5f;
    private static boolean muted;
    private static boolean stateLoaded;
    private static boolean open;
    private static @Nullable Track track;
    /**
     * Bumped to invalidate any in-flight load; startNext captures it and compares it when the load
     * completes.
     */
    private static int generation;
    private static boolean loading;
    /**
     * File name of the previous random pick, excluded next time so the same file doesn't play
     * twice in a row.
     */
    private static @Nullable String lastPick;
    /**
     * Earliest DungeonsAnim.millis() at which update may start another track after a failure; 0
     * allows an immediate start.
     */
    private static long retryAt;
    private static int nextId;
    /**
     * Cache for available() with an empty spec, so the folder is rescanned at most every 2 s or
     * when the spec changes.
     */
    private static boolean availableCache;
    private static long availableAt;
    private static @Nullable String availableSpec;

    private DungeonsMusic() {}

    /**
     * One started playback: pendingId is its PENDING key and sound path, and instance is the
     * handle from DungeonsAudio.play. A fadeOutAt of 0 means no fade-out is running, and applied
     * starts at -1 so the first apply always pushes a volume.
     */
    private static final class Track {
        final String pendingId;
        final String label;
        final TrackStream stream;
        final Object instance;
        final long startedAt = DungeonsAnim.millis();
        long fadeOutAt;
        float applied = -1f;

        Track(String pendingId, String label, TrackStream stream, Object instance) {
            this.pendingId = pendingId;
            this.label = label;
            this.stream = stream;
            this.instance = instance;
        }
    }

    /**
     * Creates the first music folder if missing and reads the mute flag once. If a track from an
     * earlier close is still fading out and music isn't muted, clearing fadeOutAt lets it resume
     * at full volume.
     */
    public static void open(List<Path> musicFolders, Path state, String value, int volumePercent) {
        stateFile = state;
        if (!musicFolders.isEmpty()) try {
            Files.createDirectories(musicFolders.get(0));
        } catch (Exception ignored) {
        }
        if (!stateLoaded) loadState();
        open = true;
        configure(musicFolders, value, volumePercent);
        if (track != null && !muted && track.fadeOutAt != 0) track.fadeOutAt = 0;
    }

    /**
     * Called repeatedly while open. A finished track is replaced at once; with no track, a new one
     * starts only when nothing is loading and any retry delay has passed.
     */
    public static void update(List<Path> musicFolders, String value, int volumePercent) {
        if (!open) return;
        configure(musicFolders, value, volumePercent);

        Track t = track;
        if (t != null) {
            if (t.fadeOutAt == 0 && finished(t)) {
                stopTrack();
                startNext();
            } else {
                apply(t);
            }
        } else if (!muted && !loading && DungeonsAnim.millis() >= retryAt) {
            startNext();
        }
    }

    /**
     * Bumping generation makes any pending load discard its result. While DungeonsAudio.paused()
     * is true the track stops at once; otherwise it fades out, and tick keeps applying the fade
     * after open turns false.
     */
    public static void close() {
        open = false;
        generation++;
        loading = false;
        Track t = track;
        if (t == null) return;
        if (DungeonsAudio.paused()) {
            stopTrack();
            return;
        }
        if (t.fadeOutAt == 0) t.fadeOutAt = DungeonsAnim.millis();
    }

    /**
     * Reads the saved mute flag on first use once a state file is known, even before open.
     */
    public static boolean muted() {
        if (!stateLoaded && stateFile != null) loadState();
        return muted;
    }

    /**
     * Muting persists the flag, abandons any pending load and fades the track out. Unmuting clears
     * fadeOutAt, so apply brings the same track back to the configured volume.
     */
    public static void toggleMute() {
        muted = !muted;
        saveState();
        Track t = track;
        if (muted) {
            generation++;
            loading = false;
            if (t != null && t.fadeOutAt == 0) t.fadeOutAt = DungeonsAnim.millis();
        } else if (t != null) {
            t.fadeOutAt = 0;
        }
    }

    public static void retry() {
        retryAt = 0;
    }

    public static boolean hasFiles(List<Path> musicFolders) {
        for (Path folder : musicFolders) if (!listMusic(folder).isEmpty()) return true;
        return false;
    }

    /**
     * A URL or file-name spec counts as available without checking it. Only the empty spec, which
     * means random folder playback, scans the folders.
     */
    public static boolean available() {
        if (spec == null || DungeonsMediaFiles.isOff(spec)) return false;
        if (!spec.isEmpty()) return true;

        long now = DungeonsAnim.millis();
        if (!spec.equals(availableSpec) || now - availableAt > 2000) {
            availableSpec = spec;
            availableAt = now;
            availableCache = !playableFiles().isEmpty();
        }
        return availableCache;
    }

    /**
     * After close, the track still counts while its instance plays, which covers the fade-out.
     */
    public static boolean active() {
        if (loading) return true;
        Track t = track;
        return t != null && (open || DungeonsAudio.playing(t.instance));
    }

    /**
     * For example, "sounds/dungeonsui_stream/7.ogg" under DungeonsFonts.namespace yields id "7".
     * remove hands each stream out at most once; any other path returns null.
     */
    public static @Nullable AudioStream takeStream(String namespace, String path) {
        if (!namespace.equals(DungeonsFonts.namespace)
                || !path.startsWith("sounds/" + STREAM_FOLDER)) return null;

        String id = path.substring(("sounds/" + STREAM_FOLDER).length());
        if (id.endsWith(".ogg")) id = id.substring(0, id.length() - 4);
        return PENDING.remove(id);
    }

    /**
     * While open, update manages the track, so this only drives the fade-out after close and drops
     * the track once the engine stops playing it.
     */
    static void tick(Object instance) {
        DungeonsSound.tick(instance);

        Track t = track;
        if (t == null || t.instance != instance || open) return;
        if (!DungeonsAudio.playing(instance)) {
            stopTrack();
            return;
        }
        apply(t);
    }

    /**
     * Volume is clamped to 0–100 percent: 150 gives 1.0 and -5 gives 0.0. A changed spec or folder
     * list abandons loads, clears the retry delay, last pick and availability cache, and stops the
     * current track.
     */
    private static void configure(List<Path> musicFolders, String value, int volumePercent) {
        String trimmed = value == null ? "" : value.trim();
        volume = Math.max(0, Math.min(100, volumePercent)) / 100f;

        if (!trimmed.equals(spec) || !musicFolders.equals(folders)) {
            spec = trimmed;
            folders = List.copyOf(musicFolders);
            availableSpec = null;
            generation++;
            loading = false;
            retryAt = 0;
            lastPick = null;
            stopTrack();
        }
    }

    /**
     * Example: with the fade-in complete, 350 ms after fadeOutAt the factor is 1 - 350/700 = 0.5,
     * so a volume of 0.5 plays at 0.25. The track stops when the factor reaches 0. Volume is only
     * sent when it moves more than 0.002, which avoids a call on every tick.
     */
    private static void apply(Track t) {
        long now = DungeonsAnim.millis();
        float fade = DungeonsAnim.easeInOut((now - t.startedAt) / (float) FADE_IN_MS);

        if (t.fadeOutAt != 0) {
            float out = 1f - (now - t.fadeOutAt) / (float) FADE_OUT_MS;
            if (out <= 0f) {
                stopTrack();
                return;
            }
            fade *= out;
        }

        float v = (muted && t.fadeOutAt == 0) ? 0f : volume;
        v *= fade;
        if (Math.abs(v - t.applied) > 0.002f) {
            t.applied = v;
            DungeonsAudio.volume(t.instance, v);
        }
    }

    /**
     * After the decoder reaches end of file, a track with 180 s of played PCM finishes 180.5 s
     * after it started, or sooner if the engine stops it. Before that, only an engine stop counts,
     * and only after 3 s, which gives playback time to begin.
     */
    private static boolean finished(Track t) {
        TrackStream s = t.stream;
        if (s.eof) {
            double played = (DungeonsAnim.millis() - t.startedAt) / 1000.0;
            return played >= s.seconds() + 0.5 || !DungeonsAudio.playing(t.instance);
        }
        return !DungeonsAudio.playing(t.instance) && DungeonsAnim.millis() - t.startedAt > 3000;
    }

    /**
     * The field is cleared before stopping so later calls see no track. Removing pendingId covers
     * a stream the engine never claimed.
     */
    private static void stopTrack() {
        Track t = track;
        track = null;
        if (t == null) return;
        PENDING.remove(t.pendingId);
        DungeonsAudio.stop(t.instance);
        t.stream.closeQuietly();
    }

    /**
     * The download runs in the cache, opening runs on LOADER, and the result is handled on the
     * client thread through Minecraft.execute. With nothing to pick, another attempt is allowed
     * after 5 s.
     */
    private static void startNext() {
        if (spec == null || DungeonsMediaFiles.isOff(spec)) return;
        Source source = pick();
        if (source == null) {
            retryAt = DungeonsAnim.millis() + 5000;
            return;
        }

        final int gen = ++generation;
        loading = true;
        String label = source.label();

        download(source)
                .thenApplyAsync(local -> {
                    try {
                        return openStream(source, local);
                    } catch (Exception e) {
                        throw new RuntimeException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
                    }
                }, LOADER)
                .whenComplete((stream, error) -> Minecraft.getInstance().execute(() -> {
                    // A stale result is closed unplayed. loading is cleared only when no newer
                    // load has started, because a newer load owns that flag.
                    if (gen != generation || !open || muted) {
                        if (stream != null) stream.closeQuietly();
                        if (gen == generation) loading = false;
                        return;
                    }
                    loading = false;
                    if (error != null || stream == null) {
                        LOGGER.warn("Couldn't play menu music \"{}\": {}", label,
                                error == null ? "nothing to play" : Threads.rootMessage(error));
                        // Failed loads are retried after 8 s rather than on every update.
                        retryAt = DungeonsAnim.millis() + 8000;
                        return;
                    }

                    // The id becomes part of the sound path, so the engine's request for that path
                    // reaches takeStream and claims this stream.
                    String id = Integer.toString(nextId++);
                    PENDING.put(id, stream);
                    Object instance;
                    try {
                        DungeonsAudio.stopVanillaMusic();
                        instance = DungeonsAudio.play(DungeonsFonts.namespace, STREAM_FOLDER + id, 0);
                    } catch (RuntimeException e) {
                        LOGGER.warn("Couldn't start menu music \"{}\": {}", label, e.toString());
                        instance = null;
                    }
                    // Without an instance, the parked stream is withdrawn and closed so it can't
                    // leak.
                    if (instance == null) {
                        PENDING.remove(id);
                        stream.closeQuietly();
                        retryAt = DungeonsAnim.millis() + 8000;
                        return;
                    }
                    track = new Track(id, label, stream, instance);
                }));
    }

    /**
     * pick always sets exactly one of file or url; the label is what log messages show.
     */
    private record Source(@Nullable Path file, @Nullable String url) {
        String label() {
            return file != null ? file.getFileName().toString() : url;
        }
    }

    /**
     * A URL spec is streamed, and any other non-empty spec is looked up by name. An empty spec
     * picks randomly: with files a, b, c and lastPick b, the choice is between a and c.
     */
    private static @Nullable Source pick() {
        if (SafeDownloader.isUrl(spec)) return new Source(null, spec);

        if (!spec.isEmpty()) {
            Path file = DungeonsMediaFiles.named(folders, spec, "Menu music");
            return file == null ? null : new Source(file, null);
        }

        List<Path> files = playableFiles();
        if (files.isEmpty()) return null;
        if (files.size() > 1 && lastPick != null) {
            files.removeIf(f -> f.getFileName().toString().equals(lastPick));
        }
        Path chosen = files.get(RANDOM.nextInt(files.size()));
        lastPick = chosen.getFileName().toString();
        return new Source(chosen, null);
    }

    /**
     * The first folder in list order that has any matching file supplies the whole list; later
     * folders are ignored.
     */
    private static List<Path> playableFiles() {
        for (Path folder : folders) {
            List<Path> files = listMusic(folder);
            if (!files.isEmpty()) return files;
        }
        return new ArrayList<>();
    }

    private static List<Path> listMusic(Path folder) {
        return DungeonsMediaFiles.list(folder, name -> DungeonsMedia.hasExtension(name, EXTENSIONS));
    }

    /**
     * Local files and .m3u8 live playlists need no download and complete with null. If the
     * downloaded bytes are a text list of URLs, one is picked at random and fetched instead, with
     * only one level of indirection.
     */
    private static CompletableFuture<Path> download(Source source) {
        String url = source.url();
        if (source.file() != null || DungeonsMedia.hasExtension(url, List.of(".m3u8"))) {
            return CompletableFuture.completedFuture(null);
        }

        return DungeonsMediaCache.fetch(url, MAX_DOWNLOAD).thenComposeAsync(local -> {
            try {
                byte[] data = Files.readAllBytes(local);
                if (DungeonsMediaFiles.isTextUrlList(data)) {
                    String picked = DungeonsMediaFiles.pickRandomUrl(data);
                    if (picked != null) return DungeonsMediaCache.fetch(picked, MAX_DOWNLOAD);
                }
                return CompletableFuture.completedFuture(local);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
            }
        }, LOADER);
    }

    /**
     * A .m3u8 URL is decoded straight from the network; any other URL needs the downloaded copy.
     */
    private static TrackStream openStream(Source source, @Nullable Path local) throws Exception {
        if (source.file() != null) return openFile(source.file());

        String url = source.url();
        if (DungeonsMedia.hasExtension(url, List.of(".m3u8"))) return new TrackStream(openLive(url));
        if (local == null) throw new IOException("the download hasn't finished");
        return openFile(local);
    }

    /**
     * Returns the PrimeStream without the TrackStream byte counting.
     */
    static AudioStream openAny(Path file) throws Exception {
        return openFile(file).inner;
    }

    /**
     * Opens the file starting at start seconds into it.
     */
    static AudioStream openAny(Path file, double start) throws Exception {
        return PrimeStream.start(PcmStream.open(file, RATE, 2), start, file);
    }

    /**
     * Streams that aren't PrimeStream are treated as already ended and fully decoded.
     */
    static boolean ended(AudioStream stream) {
        return !(stream instanceof PrimeStream p) || p.ended;
    }

    static boolean decoded(AudioStream stream) {
        return !(stream instanceof PrimeStream p) || p.decoded;
    }

    /**
     * At 48000 Hz with 4-byte frames a fifth of a second is 9600 frames, or 38,400 bytes. The
     * result is capped at the requested size rounded down to whole frames, so 4098 gives 4096, but
     * is never below one frame. A new direct buffer is zero-filled, which is silence for signed
     * PCM.
     */
    static ByteBuffer silence(AudioFormat format, int size) {
        int frame = format.getFrameSize() > 0 ? format.getFrameSize() : 4;
        int bytes = Math.max(1, (int) (format.getSampleRate() / 5f)) * frame;
        return BufferUtils.createByteBuffer(Math.min(bytes, Math.max(frame, size - size % frame)));
    }

    /**
     * Returns -1 when the duration is unknown or the file can't be opened.
     */
    static double seconds(Path file) {
        try (PcmStream s = PcmStream.open(file, RATE, 2)) {
            double d = s.durationSeconds();
            return d > 0 ? d : -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    static AudioStream openLive(String url) throws Exception {
        return PrimeStream.start(PcmStream.openUrl(url, DungeonsMedia.velocity().http(), RATE, 2), 0, null);
    }

    private static TrackStream openFile(Path file) throws Exception {
        return new TrackStream(PrimeStream.start(PcmStream.open(file, RATE, 2), 0, file));
    }

    /**
     * stateLoaded is set first, so loading is attempted once even without a state file.
     */
    private static void loadState() {
        stateLoaded = true;
        if (stateFile != null) DungeonsUiState.configure(stateFile);
        muted = DungeonsUiState.get("musicMuted", false);
    }

    private static void saveState() {
        if (stateFile == null) return;
        DungeonsUiState.configure(stateFile);
        DungeonsUiState.set("musicMuted", muted);
    }

    /**
     * Counts bytes handed to the engine so that seconds() measures what was actually played. While
     * the inner stream has no data but hasn't ended, it returns silence so the engine keeps the
     * source alive.
     */
    private static final class TrackStream implements AudioStream {
        private final AudioStream inner;
        private final double bytesPerSecond;
        private volatile long bytes;
        volatile boolean eof;
        private volatile boolean closed;

        TrackStream(AudioStream inner) {
            this.inner = inner;
            var f = inner.getFormat();
            // For PrimeStream's format this is 48000 × 2 × 2 = 192,000 bytes per second; the floor
            // of 1 rules out division by zero.
            this.bytesPerSecond = Math.max(1f, f.getSampleRate() * f.getChannels()
                    * Math.max(1, f.getSampleSizeInBits() / 8));
        }

        double seconds() {
            return bytes / bytesPerSecond;
        }

        @Override
        public AudioFormat getFormat() {
            return inner.getFormat();
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            // After close, reads report end of stream with an empty buffer and set eof, so
            // finished can end the track.
            if (closed) {
                eof = true;
                return BufferUtils.createByteBuffer(0);
            }

            ByteBuffer b = inner.read(size);
            if (b != null && b.hasRemaining()) {
                bytes += b.remaining();
                return b;
            }
            if (!ended(inner)) return DungeonsMusic.silence(inner.getFormat(), size);

            eof = true;
            return b == null ? BufferUtils.createByteBuffer(0) : b;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            inner.close();
        }

        void closeQuietly() {
            try {
                close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A decoder thread pushes copies of up to 4096 stereo frames per chunk into a queue of 48,
     * about 4.1 s at 48 kHz, and put blocks when the queue is full, which throttles decoding. END
     * is an identity sentinel for the end of the stream.
     */
    private static final class PrimeStream implements AudioStream {
        private static final AudioFormat FORMAT = new AudioFormat(RATE, 16, 2, true, false);
        private static final short[] END = new short[0];
        private static final long WAIT_MS = 5L;

        private final PcmStream source;
        private final @Nullable Path file;
        private final BlockingQueue<short[]> chunks = new ArrayBlockingQueue<>(48);
        private @Nullable short[] current;
        private int offset;
        private volatile boolean ended, decoded, closed;
        private boolean released;
        private volatile @Nullable String error;
        private @Nullable Thread reader;

        private PrimeStream(PcmStream source, @Nullable Path file) {
            this.source = source;
            this.file = file;
            if (file != null) DungeonsMediaCache.use(file);
        }

        /**
         * Seeks only when from exceeds 0.01 s, and closes the source if the seek fails. It then
         * waits up to 20 s for the first chunk, failing with the decoder's error or "no audio in
         * it". The constructor registers the file with the cache, and close releases it.
         */
        static PrimeStream start(PcmStream source, double from, @Nullable Path file) throws Exception {
            try {
                if (from > 0.01) source.seek(from);
            } catch (IOException | RuntimeException e) {
                source.close();
                throw e;
            }

            PrimeStream stream = new PrimeStream(source, file);
            Thread t = new Thread(stream::pump, "DungeonsUi music decoder");
            t.setDaemon(true);
            stream.reader = t;
            t.start();

            short[] first = stream.chunks.poll(20, TimeUnit.SECONDS);
            if (first == null || first == END) {
                stream.close();
                throw new IOException(stream.error != null ? stream.error : "no audio in it");
            }
            stream.current = first;
            return stream;
        }

        /**
         * readShorts counts frames, so n frames fill n × 2 shorts. The copy is needed because buf
         * is reused. END is queued with offer, which never blocks on a full queue, and read treats
         * decoded plus an empty queue as the end in case that END was dropped.
         */
        private void pump() {
            short[] buf = new short[8192];
            try {
                while (!closed) {
                    int n = source.readShorts(buf, 0, 4096);
                    if (n <= 0) break;
                    chunks.put(Arrays.copyOf(buf, n * 2));
                }
            } catch (IOException | RuntimeException e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            } catch (InterruptedException ignored) {
            } finally {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
                decoded = true;
                chunks.offer(END);
            }
        }

        @Override
        public AudioFormat getFormat() {
            return FORMAT;
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            // Size is rounded down to whole 4-byte frames, and each sample is written low byte
            // first to match the little-endian FORMAT.
            size -= size % 4;
            ByteBuffer out = BufferUtils.createByteBuffer(Math.max(4, size));
            try {
                while (out.remaining() >= 2 && !ended) {
                    if (current == null || offset >= current.length) {
                        short[] next = chunks.poll();
                        // The read waits up to WAIT_MS only while nothing is written yet, so a
                        // partly filled buffer returns without delay.
                        if (next == null && out.position() == 0 && !decoded) next = chunks.poll(WAIT_MS, TimeUnit.MILLISECONDS);
                        if (next == null && decoded) {
                            next = chunks.poll();
                            if (next == null) next = END;
                        }
                        if (next == null) break;
                        if (next == END) {
                            ended = true;
                            break;
                        }
                        current = next;
                        offset = 0;
                    }
                    int n = Math.min(out.remaining() / 2, current.length - offset);
                    for (int i = 0; i < n; i++) {
                        short v = current[offset + i];
                        out.put((byte) v);
                        out.put((byte) (v >> 8));
                    }
                    offset += n;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // An empty read that hasn't ended becomes silence; an ended, empty read returns an
            // empty buffer to signal the end. The position is also trimmed so that no half frame
            // is returned.
            if (out.position() == 0 && !ended) return DungeonsMusic.silence(FORMAT, size);
            out.position(out.position() - out.position() % 4);
            out.flip();
            return out;
        }

        /**
         * Interrupting the decoder wakes it if it is blocked in put, and clearing the queue frees
         * the buffered audio. The synchronized flag makes the cache release happen only once, even
         * when close is called again.
         */
        @Override
        public void close() {
            closed = true;
            ended = true;
            Thread t = reader;
            if (t != null) t.interrupt();
            chunks.clear();
            synchronized (this) {
                if (released || file == null) return;
                released = true;
            }
            DungeonsMediaCache.release(file);
        }
    }
}
