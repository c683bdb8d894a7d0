/*
 * Chooses, loads and paints the menu backdrop. request builds a key from its inputs and, when the
 * key is new, bumps the generation. It then reads or fetches the bytes and decodes them on LOADER,
 * and passes the result back to the render thread through Minecraft.execute. There a result from
 * an older generation is dropped, and the rest becomes either an uploaded texture or a
 * frame-driven DungeonsVideo. Video sources skip decoding and go straight to playVideo. draw
 * paints whichever of the two is set, fading it in from shownAt, while clear and release tear that
 * state down.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.ImageDecoder;
import com.ixrolio.dungeonconfig.util.SafeDownloader;
import com.ixrolio.dungeonconfig.util.Threads;
import com.mojang.blaze3d.platform.Window;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The optional backdrop shown behind the menu. Pictures are held as a single texture; videos and GIFs
 *  play frame by frame through a {@link DungeonsVideo}. Picture loading happens off the render thread,
 *  guarded by a generation so a fast series of changes can't show a stale one. The {@code backgrounds}
 *  folder holds both pictures and videos. */
public final class DungeonsBackground {
    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");
    /**
     * Matched with endsWith, which is case-sensitive, so names must be lower-cased before
     * isPicture sees them.
     */
    private static final List<String> EXTENSIONS = List.of(".png", ".jpg", ".jpeg", ".gif", ".bmp", ".tga",
            ".psd", ".tif", ".tiff", ".ico", ".webp", ".apng");
    // Decode widths: still pictures, animations, and anything that gets blurred.
    private static final int MAX_WIDTH = 2560;
    /**
     * Cap on the decode width for GIF and APNG animations, which keep every frame in memory.
     */
    private static final int GIF_MAX_WIDTH = 1280;
    /**
     * Decode width for anything blurred, and also the floor for a sharp still picture's width.
     */
    private static final int BLUR_WIDTH = 640;
    /**
     * Length of the opacity fade in milliseconds, measured from shownAt.
     */
    private static final long FADE_MS = 380;
    /**
     * Runs every file read, fetch continuation and decode for request, so none of that work blocks
     * the render thread.
     */
    private static final ExecutorService LOADER = Threads.daemonExecutor("DungeonsUi background loader", 4);
    /**
     * Download cap for a picture, a URL list or a picture named by such a list; it is passed to
     * DungeonsMediaCache.fetch.
     */
    private static final long MAX_PICTURE_BYTES = 32L * 1024 * 1024;
    /**
     * Download cap for a remote video that is copied into the cache.
     */
    private static final long MAX_VIDEO_BYTES = 512L * 1024 * 1024;
    private static final Random RANDOM = new Random();

    // Everything here is mutated on the render thread only; the loaders run off it and get back in through
    // a generation check. The fade restarts whenever a new background is swapped in, so it doesn't
    // inherit the opacity of whatever it's replacing.
    private static @Nullable String loadedKey;
    /**
     * Increased on every new request and on release; a load that finishes with a different number
     * is thrown away.
     */
    private static int generation;
    /**
     * The uploaded still picture; only one of texture and video is set at a time, because clear
     * runs before either is assigned.
     */
    private static @Nullable DungeonsCanvas.Texture texture;
    /**
     * The playing video or GIF, owned here and stopped by clear.
     */
    private static @Nullable DungeonsVideo video;
    /** The file a random pick chose, kept stable while it is still among the candidates. */
    private static @Nullable String randomPick;
    /** The remote video currently downloading in the background, if any. */
    private static @Nullable String videoDownload;
    /**
     * Millis when the fade began, with 0 meaning nothing is shown; draw sets it for a video on its
     * first frame.
     */
    private static long shownAt;

    private DungeonsBackground() {}

    /** Reconcile what's shown with what's wanted: a new source decodes in the background and swaps in over
     *  a fade, an unchanged one does nothing, and "Off" clears. An empty spec picks a random file from the
     *  folders. The spec may be a file name (a picture, an animated GIF or a video) or an http(s) URL (an
     *  image, an animated GIF, a text list of image URLs, or a video). */
    public static void request(String namespace, List<Path> folders, String background, int blurPercent, int videoFps) {
        // Blur, frame rate and folder list are all part of the key, so changing any of them
        // reloads. For example "sky.png" at 40% blur keys as "sky.png|40|30|[folders]".
        String key = background.trim() + "|" + blurPercent + "|" + videoFps + "|" + folders;
        if (key.equals(loadedKey)) {
            return;
        }
        loadedKey = key;
        // Captured before any async work starts; every callback compares it against the field so
        // that only the newest request can change what is shown.
        int gen = ++generation;
        String spec = background.trim();
        // A download of the same remote video is kept running, so re-requesting it with a new blur
        // or frame rate does not restart the download.
        if (!spec.equals(videoDownload)) {
            cancelVideoDownload(); // we moved on to a different background.
        }
        // Only the first folder is created, which gives users a place to drop files even before
        // any exist.
        if (!folders.isEmpty()) {
            try {
                Files.createDirectories(folders.get(0));
            } catch (Exception exception) {
                LOGGER.warn("Couldn't create {}", folders.get(0), exception);
            }
        }
        // Off skips all loading; clear drops the current backdrop, and the new key stops anything
        // still in flight from showing.
        if (DungeonsMediaFiles.isOff(spec)) {
            clear();
            return;
        }

        Window window = Minecraft.getInstance().getWindow();
        int screenWidth = window.getWidth();
        int screenHeight = window.getHeight();
        boolean url = SafeDownloader.isUrl(spec);

        // A remote video plays straight from its URL. Unless it's a playlist or a YouTube link, a copy is
        // also downloaded into the cache in the background.
        if (url && DungeonsVideo.isVideo(spec)) {
            // Playlists ending in .m3u8 and links accepted by isYoutube are only streamed and
            // never cached. The videoDownload check keeps a running copy from being fetched twice.
            if (!DungeonsMedia.hasExtension(spec, List.of(".m3u8")) && !DungeonsMedia.isYoutube(spec)
                    && !spec.equals(videoDownload)) {
                DungeonsMediaCache.fetch(spec, MAX_VIDEO_BYTES);
                videoDownload = spec;
            }
            playVideo(namespace, gen, spec, true, screenWidth, screenHeight, blurPercent, videoFps);
            return;
        }

        // A local video plays directly; anything else gets its bytes loaded off the render thread — a
        // remote URL is fetched (and cached) there too.
        CompletableFuture<Path> fetched = url ? DungeonsMediaCache.fetch(spec, MAX_PICTURE_BYTES) : null;
        CompletableFuture<ResolvedMedia> loadImage;
        if (url) {
            // The fetched file may be a text list of image URLs. In that case one URL is picked at
            // random and fetched as the real picture, and its URL is recorded in ResolvedMedia.
            loadImage = fetched.thenComposeAsync(path -> {
                try {
                    byte[] bytes = Files.readAllBytes(path);
                    if (DungeonsMediaFiles.isTextUrlList(bytes)) {
                        String chosen = DungeonsMediaFiles.pickRandomUrl(bytes);
                        if (chosen != null) {
                            return DungeonsMediaCache.fetch(chosen, MAX_PICTURE_BYTES)
                                    .thenApplyAsync(imagePath -> {
                                        try {
                                            return new ResolvedMedia(Files.readAllBytes(imagePath),
                                                    chosen, imagePath);
                                        } catch (Exception exception) {
                                            // Checked exceptions are wrapped so they fail the
                                            // future and reach whenComplete as an error instead of
                                            // escaping the lambda.
                                            throw new RuntimeException(
                                                    exception.getMessage(), exception);
                                        }
                                    }, LOADER);
                        }
                    }
                    // Not a URL list, or a list with no usable entry: the downloaded bytes
                    // themselves are decoded as the picture.
                    return CompletableFuture.completedFuture(new ResolvedMedia(bytes, spec, path));
                } catch (Exception exception) {
                    throw new RuntimeException(exception.getMessage(), exception);
                }
            }, LOADER);
        } else {
            // An empty spec picks a random file, keeping an earlier pick if it is still present; a
            // name is looked up in the folders.
            Path file = spec.isEmpty()
                    ? randomFile(folders, true)
                    : DungeonsMediaFiles.named(folders, spec, "Menu background");
            // No file was found, so nothing is shown; the generation was already bumped, which
            // makes any older load give up.
            if (file == null) {
                clear();
                return;
            }
            if (DungeonsVideo.isVideo(file.getFileName().toString())) {
                // Stream the file; never read a video as pixels.
                playVideo(namespace, gen, file.toAbsolutePath().toString(), false, screenWidth, screenHeight,
                        blurPercent, videoFps);
                return;
            }
            // A local picture carries a null url, which later selects the normal decoder rather
            // than the untrusted one.
            loadImage = CompletableFuture.supplyAsync(() -> {
                try {
                    return new ResolvedMedia(Files.readAllBytes(file), null, file);
                } catch (Exception exception) {
                    throw new RuntimeException(exception.getMessage(), exception);
                }
            }, LOADER);
        }

        // Worked example: 50% blur gives 0.5 * 640 / 40 = 8; 1% gives 0.16, which rounds to 0 and
        // is raised to 1 by the max; 0% gives 0, which means no blur at all.
        int blurRadius = blurRadius(blurPercent);
        // A blurred backdrop is never shown sharp, so decode it at a small width: the blur would average
        // the dropped pixels together anyway.
        int stillWidth = blurRadius > 0 ? BLUR_WIDTH : Math.min(MAX_WIDTH, Math.max(BLUR_WIDTH, screenWidth));
        // Sharp animations track the window width within [320, 1280]: a 1920-wide window gives
        // 1280, and a 200-wide window gives 320.
        int animatedWidth = blurRadius > 0 ? BLUR_WIDTH : Math.min(GIF_MAX_WIDTH, Math.max(320, screenWidth));
        loadImage.thenApplyAsync(media -> {
            try {
                // GIF and APNG decode as animations, anything else as a still picture. A downloaded image
                // is decoded as untrusted input; a local one is decoded normally.
                byte[] bytes = media.data();
                // An APNG is detected by its acTL chunk. Everything else is first offered to the
                // GIF decoder, and a null return means the bytes are not an animation.
                DungeonsGif.Animation gif = isApng(bytes) ? DungeonsApng.decode(bytes, animatedWidth, blurRadius)
                        : DungeonsGif.decode(bytes, animatedWidth, blurRadius);
                if (gif != null) {
                    return gif;
                }
                ImageDecoder.Image decoded = media.url() != null
                    ? ImageDecoder.decodeUntrusted(bytes)
                    : ImageDecoder.decode(bytes);
                // Only stills pass through prepare; the animation decoders were already given the
                // width and blur radius.
                return prepare(decoded, blurRadius, stillWidth);
            } catch (Exception exception) {
                throw new RuntimeException(exception.getMessage(), exception);
            }
        }, LOADER).whenComplete((value, error) -> Minecraft.getInstance().execute(() -> {
            if (gen != generation) {
                return; // superseded while loading.
            }
            String lower = spec.toLowerCase(Locale.ROOT);
            // A name ending in a picture extension or .txt is treated as an image, so a failure to
            // decode it is never retried as a video.
            boolean directImage = isPicture(lower) || lower.endsWith(".txt");
            // A URL with no picture or list extension that couldn't be decoded is taken to be a video. Any
            // other failure is logged and leaves no background rather than retrying as a video.
            if (!directImage && (error != null || value == null) && url) {
                // Prefer a copy already on disk; otherwise play it from the URL.
                Path local = DungeonsMediaCache.cached(spec);
                if (local != null) {
                    playVideo(namespace, gen, local.toAbsolutePath().toString(), false, screenWidth, screenHeight, blurPercent, videoFps);
                } else {
                    playVideo(namespace, gen, spec, true, screenWidth, screenHeight, blurPercent, videoFps);
                }
                return;
            }
            if (error != null || value == null) {
                LOGGER.warn("Couldn't load menu background \"{}\": {}", spec,
                        error == null ? "unreadable" : error.getMessage());
                clear();
                return;
            }
            // Releases the old texture or video just before the new one is assigned, so the
            // previous backdrop stays visible until this point.
            clear();
            try {
                if (value instanceof DungeonsGif.Animation gif) {
                    // Each generation gets its own resource name, so a new upload never reuses the
                    // name of the one just released. shownAt is left at 0 here, and draw starts
                    // the fade once the first frame exists.
                    video = DungeonsVideo.frames(namespace, "dynamic/menu_gif_" + gen,
                            gif.width(), gif.height(), gif.frames(), gif.delays(), videoFps);
                } else {
                    ImageDecoder.Image image = (ImageDecoder.Image) value;
                    texture = DungeonsCanvas.upload(namespace, "dynamic/menu_background_" + gen,
                            image.argb(), image.width(), image.height(), true);
                    // A still picture starts its fade immediately, because the upload completed
                    // synchronously.
                    shownAt = DungeonsAnim.millis();
                }
            } catch (RuntimeException exception) {
                // The decoded image couldn't be made into a texture. Fall back to no picture rather than
                // letting it escape into the render thread.
                LOGGER.warn("Couldn't show menu background \"{}\": {}", spec, exception.toString());
                clear();
            }
        }));
    }

    /** Whether any of the {@code backgrounds} folders holds a picture or video that can be chosen. */
    public static boolean hasFiles(List<Path> folders) {
        // Any folder with a usable file is enough; videos count here, as they do for random picks.
        for (Path folder : folders) {
            if (!usable(folder, true).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Loaded bytes with the URL they came from (null for a local file) and where they are on disk. */
    private record ResolvedMedia(byte[] data, @Nullable String url, @Nullable Path path) {
    }

    /** The box-blur radius for a blur percentage, scaled to the {@link #BLUR_WIDTH} decode width;
     *  {@link #blurPixels} applies it three times over. */
    private static int blurRadius(int blurPercent) {
        // The radius is in pixels at the 640 decode width, and each 1% adds 0.16 px; 100% gives 16
        // px.
        return blurPercent <= 0
                ? 0
                : Math.max(1, Math.round(blurPercent / 100f * BLUR_WIDTH / 40f));
    }

    /** Hands a video to the player, on the render thread. A source that can't be opened fails there, and
     *  that must not take the whole menu down with it. */
    private static void playVideo(String namespace, int gen, String source, boolean remote,
                                  int screenWidth, int screenHeight, int blurPercent, int videoFps) {
        // Clears before playing, so a failed start leaves no backdrop rather than the previous
        // one.
        clear();
        try {
            // The generation goes into the resource name, for the same reason as the texture
            // names.
            video = DungeonsVideo.play(namespace, "dynamic/menu_video_" + gen,
                    source, remote, screenWidth, screenHeight, blurPercent, videoFps);
        } catch (RuntimeException exception) {
            LOGGER.warn("Couldn't start the video background \"{}\": {}", source, exception.toString());
            video = null;
        }
    }

    /** Whether bytes are an animated PNG, an {@code acTL} chunk reached before the first {@code IDAT}. */
    static boolean isApng(byte[] bytes) {
        // Checks the standard eight-byte PNG signature before reading any chunks.
        if (bytes.length < 8
                || (bytes[0] & 0xFF) != 137 || bytes[1] != 'P' || bytes[2] != 'N'
                || bytes[3] != 'G' || bytes[4] != 13 || bytes[5] != 10
                || bytes[6] != 26 || bytes[7] != 10) {
            return false; // not a PNG at all.
        }
        // Chunks are read only within the first 64 KiB; an acTL chunk placed later is not found
        // and the file is treated as a still PNG or GIF candidate.
        int limit = Math.min(bytes.length, 64 * 1024); // only the start of the file is scanned.
        // Each chunk holds a four-byte big-endian length, a four-byte type, the payload and a
        // four-byte CRC, and i + 8 <= limit ensures the length and type can be read.
        for (int i = 8; i + 8 <= limit; ) {
            // Assembled big-endian; a length with the top bit set comes out negative and stops the
            // scan below.
            int length = (bytes[i] & 0xFF) << 24 | (bytes[i + 1] & 0xFF) << 16
                    | (bytes[i + 2] & 0xFF) << 8 | (bytes[i + 3] & 0xFF);
            String type = new String(bytes, i + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("acTL")) return true;
            if (type.equals("IDAT")) return false; // past the header without the animation chunk.
            if (length < 0 || i + 12L + length > limit) break; // a torn chunk; give up on the scan.
            // The chunk after the 13-byte IHDR at offset 8 starts at 8 + 12 + 13 = 33.
            i += 12 + length; // length, type, payload, CRC.
        }
        return false;
    }

    /** How opaque the background should be right now: 0 before anything is shown, easing to 1 over the
     *  fade once a picture has been uploaded. */
    public static float shown() {
        // 0 is the sentinel for nothing shown, so no fade starts before a picture is uploaded or
        // the first video frame arrives.
        if (shownAt == 0) {
            return 0;
        }
        // For example, 190 ms after shownAt the eased input is 190 / 380 = 0.5.
        return DungeonsAnim.easeInOut((DungeonsAnim.millis() - shownAt) / (float) FADE_MS);
    }

    /** True once {@link #shown()} has reached full opacity. */
    public static boolean ready() {
        return shown() >= 1f;
    }

    /** A background is loaded and ready to fill the page, a still frame or an animating one. */
    public static boolean hasPicture() {
        // Reads the field once, so the null check and the hasFrame call look at the same object.
        DungeonsVideo v = video;
        return texture != null || (v != null && v.hasFrame());
    }

    /** Whether the showing background is an animating one — a video or a GIF — so something must keep asking
     *  for frames. A still picture needs nothing. */
    public static boolean animated() {
        // A GIF is played through DungeonsVideo, so it counts as animated as well.
        return video != null;
    }

    /** Drop the background, stop any video and download, and forget the loaded source so the next request
     *  reloads the background rather than trusting that it is still there. */
    public static void release() {
        clear();
        cancelVideoDownload();
        loadedKey = null;
        // Bumping the generation makes loads still in flight discard their results when they
        // complete.
        generation++;
    }

    private static void cancelVideoDownload() {
        // The field is cleared before cancelling, so cancel sees no stale videoDownload if it
        // fails.
        String spec = videoDownload;
        videoDownload = null;
        if (spec != null) {
            DungeonsMediaCache.cancel(spec);
        }
    }

    private static void clear() {
        // Resetting shownAt makes the next backdrop fade in from zero instead of taking over the
        // old opacity.
        shownAt = 0;
        if (video != null) {
            video.stop();
            video = null;
        }
        if (texture != null) {
            DungeonsCanvas.release(texture);
            texture = null;
        }
    }

    /** A random background from the first folder that holds any, kept stable while the earlier pick is
     *  still there. */
    private static @Nullable Path randomFile(List<Path> folders, boolean includeVideos) {
        // Folders are tried in order, and only the first one with any usable file supplies
        // candidates.
        List<Path> files = List.of();
        for (Path folder : folders) {
            files = usable(folder, includeVideos);
            if (!files.isEmpty()) {
                break;
            }
        }
        if (files.isEmpty()) {
            return null;
        }
        // Matched by file name only, so the same name found in a different folder still counts as
        // the earlier pick.
        if (randomPick != null) {
            for (Path file : files) {
                if (file.getFileName().toString().equals(randomPick)) {
                    return file;
                }
            }
        }
        // With no earlier pick, or one that has disappeared, a fresh pick is made and remembered
        // for later calls.
        Path pick = files.get(RANDOM.nextInt(files.size()));
        randomPick = pick.getFileName().toString();
        return pick;
    }

    private static List<Path> usable(Path folder, boolean includeVideos) {
        return DungeonsMediaFiles.list(folder, file -> isPicture(file) || (includeVideos && DungeonsVideo.isVideo(file)));
    }

    private static boolean isPicture(String lowerCaseName) {
        return EXTENSIONS.stream().anyMatch(lowerCaseName::endsWith);
    }

    /** Downscale a decoded frame to at most the given width, then blur it if a radius is set. */
    private static ImageDecoder.Image prepare(ImageDecoder.Image source, int blurRadius, int maxWidth) {
        // Only shrinks: an image narrower than maxWidth keeps its size, and the blur then runs at
        // that size.
        int width = Math.min(source.width(), maxWidth);
        ImageDecoder.Image sized = width < source.width() ? downscale(source, width) : source;
        return blurRadius > 0
                ? new ImageDecoder.Image(blurPixels(sized.argb(), sized.width(), sized.height(), blurRadius),
                sized.width(), sized.height())
                : sized;
    }

    private static ImageDecoder.Image downscale(ImageDecoder.Image source, int width) {
        // Keeps the aspect ratio, with a minimum height of 1; a 3000x2000 image shrunk to 1920
        // wide becomes 1920x1280.
        int height = Math.max(1, Math.round(source.height() * ((float) width / source.width())));
        return new ImageDecoder.Image(scale(source.argb(), source.width(), source.height(), width, height), width, height);
    }

    /** Downscale ARGB pixels with a box filter: each output pixel averages the source pixels it covers. */
    static int[] scale(int[] argb, int sourceWidth, int sourceHeight, int width, int height) {
        int[] scaled = new int[width * height];
        // Worked example for 1000 px scaled to 640 px: xScale is 1.5625. Output x=0 covers source
        // [0,1) and x=1 covers [1,3).
        float xScale = (float) sourceWidth / width;
        float yScale = (float) sourceHeight / height;
        for (int y = 0; y < height; y++) {
            int y0 = (int) (y * yScale);
            // Forcing at least one source row, or one column below, keeps every output pixel
            // non-empty even when rounding would give an empty span.
            int y1 = Math.max(y0 + 1, (int) ((y + 1) * yScale));
            for (int x = 0; x < width; x++) {
                int x0 = (int) (x * xScale);
                int x1 = Math.max(x0 + 1, (int) ((x + 1) * xScale));
                long a = 0, r = 0, g = 0, b = 0;
                int count = 0;
                // The bounds checks keep float rounding from reading past the last source row or
                // column.
                for (int sourceY = y0; sourceY < y1 && sourceY < sourceHeight; sourceY++) {
                    for (int sourceX = x0; sourceX < x1 && sourceX < sourceWidth; sourceX++) {
                        int pixel = argb[sourceY * sourceWidth + sourceX];
                        a += pixel >>> 24;
                        r += (pixel >> 16) & 0xFF;
                        g += (pixel >> 8) & 0xFF;
                        b += pixel & 0xFF;
                        count++;
                    }
                }
                // Guards the division even though the spans above always contain at least one
                // pixel.
                count = Math.max(1, count);
                // Each channel is averaged on its own with unsigned alpha, so the packed result
                // stays a valid ARGB value.
                scaled[y * width + x] = ((int) (a / count)) << 24 | ((int) (r / count)) << 16
                        | ((int) (g / count)) << 8 | (int) (b / count);
            }
        }
        return scaled;
    }

    /** A small, fast box blur — a few passes of running-sum averaging approximates a Gaussian well enough
     *  for a background. */
    static int[] blurPixels(int[] argb, int width, int height, int radius) {
        // Works on a copy, so the caller's array is never modified.
        int[] current = argb.clone();
        int[] scratch = new int[current.length];
        // Three horizontal and vertical pass pairs; each pair ends back in current, which is why
        // current is returned.
        for (int pass = 0; pass < 3; pass++) {
            boxPass(current, scratch, width, height, radius, true);   // horizontal -> scratch
            boxPass(scratch, current, width, height, radius, false);  // vertical   -> current
        }
        return current;
    }

    private static void boxPass(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        // One routine handles both directions: line selects a row or a column, and position moves
        // along it, with index doing the mapping.
        int outer = horizontal ? height : width;
        int inner = horizontal ? width : height;
        for (int line = 0; line < outer; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            // Seeds the window sum for position 0 with indices clamped into range, so an edge
            // pixel is counted once for each slot that falls outside the image.
            for (int k = -radius; k <= radius; k++) {
                int pixel = src[index(line, Math.max(0, Math.min(inner - 1, k)), width, horizontal)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            // The divisor is always the full window of 2r+1, because the clamped edge slots still
            // add pixels to the sum.
            int count = radius * 2 + 1;
            for (int position = 0; position < inner; position++) {
                dst[index(line, position, width, horizontal)] = ((int) (a / count)) << 24
                        | ((int) (r / count)) << 16 | ((int) (g / count)) << 8 | (int) (b / count);
                // Slides the window from [p-r, p+r] to [p-r+1, p+r+1] by adding one pixel and
                // dropping one, so each pass costs the same whatever the radius.
                int add = src[index(line, Math.min(inner - 1, position + radius + 1), width, horizontal)];
                int drop = src[index(line, Math.max(0, position - radius), width, horizontal)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                b += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        // Maps (line, position) to a row-major index, either along rows or down columns.
        return horizontal ? line * width + position : position * width + line;
    }

    /** Paint the picture or video to cover the whole page, darkening it by {@code dim} so the panes stay
     *  readable on a bright frame. Returns whether anything was drawn, so the caller falls back to a
     *  gradient when nothing is shown. */
    public static boolean draw(DungeonsCanvas guiCanvas, int screenWidth, int screenHeight, float dim, float timeSeconds) {
        DungeonsCanvas.Texture frame;
        boolean drift;
        // Video and GIF frames come from the player, which may not have produced one yet; the
        // picture texture is used as it is.
        if (video != null) {
            frame = video.frame();
            if (frame != null && shownAt == 0) {
                shownAt = DungeonsAnim.millis(); // start the fade the first frame lands.
            }
            // Video and GIF frames are only cropped to cover the window; the slow drift below
            // applies to still pictures.
            drift = false;
        } else {
            frame = texture;
            drift = true;
        }
        if (frame == null) {
            return false;
        }
        // The whole backdrop fades in as one.
        float fade = shown();
        // This also hides a newly set texture on the frame before its fade has begun.
        if (fade <= 0) {
            return false;
        }
        // The fade is multiplied into the canvas alpha and restored at the end, so anything drawn
        // afterwards keeps the caller's opacity.
        float previousAlpha = guiCanvas.alpha;
        guiCanvas.alpha = previousAlpha * fade;
        if (drift) {
            // A still picture is zoomed in slightly and a screen-proportioned window drifts slowly across
            // it, so it never sits completely still.
            float zoom = 1.06f;
            // Worked example: a 1920x1080 frame on a 1920x1080 window has scale 1.06, a 1811x1019
            // view and 109x61 px of slack to drift through.
            float scale = Math.max(screenWidth / (float) frame.width, screenHeight / (float) frame.height) * zoom;
            int windowWidth = Math.max(1, Math.round(screenWidth / scale));
            int windowHeight = Math.max(1, Math.round(screenHeight / scale));
            float slackX = frame.width - windowWidth;
            float slackY = frame.height - windowHeight;
            // Two sine waves with different speeds and a phase offset move u and v independently
            // across their slack, always staying within [0, slack].
            float u = slackX * (0.5f + 0.5f * (float) Math.sin(timeSeconds * 0.045f));
            float v = slackY * (0.5f + 0.5f * (float) Math.sin(timeSeconds * 0.031f + 1.3f));
            guiCanvas.image(frame, 0, 0, screenWidth, screenHeight,
                    u, v, windowWidth, windowHeight);
        } else {
            // A video or GIF frame is cropped to cover the window at its native aspect ratio and
            // centered, so it is never stretched.
            float scale = Math.max(screenWidth / (float) frame.width, screenHeight / (float) frame.height);
            int windowWidth = Math.max(1, Math.round(screenWidth / scale));
            int windowHeight = Math.max(1, Math.round(screenHeight / scale));
            guiCanvas.image(frame, 0, 0, screenWidth, screenHeight,
                    (frame.width - windowWidth) / 2f, (frame.height - windowHeight) / 2f,
                    windowWidth, windowHeight);
        }
        // Darken the picture with the theme's tint, stronger towards the bottom.
        guiCanvas.gradientV(0, 0, screenWidth, screenHeight,
                DungeonsTheme.withAlpha(DungeonsTheme.BG_TINT, Math.min(1f, dim * 0.9f)),
                DungeonsTheme.withAlpha(DungeonsTheme.BG_BOTTOM, Math.min(1f, dim * 1.25f)));
        // Restored after the tint as well, since the tint is drawn under the same fade.
        guiCanvas.alpha = previousAlpha;
        return true;
    }
}
