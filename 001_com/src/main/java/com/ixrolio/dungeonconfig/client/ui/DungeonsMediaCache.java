/*
 * Keeps downloaded media in one folder, naming each file by a hash of its trimmed URL plus the
 * URL's extension, so a repeated request finds the bytes already on disk. configure must run
 * first; until then every lookup resolves to null and fetch fails at once. fetch shares one
 * in-flight Download per URL through a concurrent map and counts its holders. cancel drops a
 * holder and stops the transfer only when none are left. use and release pin disk paths so that
 * keepOnly, which deletes every file not reachable from the given URLs, leaves them alone.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.SafeDownloader;
import com.ixrolio.dungeonconfig.util.Threads;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared on-disk cache for media URLs — pictures, sound files, and text
 * files that list further URLs.
 *
 * <p><b>Downloads are deduplicated across the whole client.</b> Several callers
 * asking for the same URL share one download. A download is only abandoned
 * through {@link #cancel}, and only once nobody is waiting for it any more.
 * The byte-moving itself lives in {@link SafeDownloader}; this class adds the
 * sharing on top.</p>
 *
 * <p>Files are named by a hash of the URL plus the URL's own extension, so the
 * same address requested later resolves to the bytes already on disk.</p>
 */
public final class DungeonsMediaCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    // Last-resort cap on how long a single download may run: 15 minutes.
    private static final long DEADLINE_MILLIS = 15 * 60 * 1000L;

    // Files larger than this are never read as link listings.
    private static final long MAX_LIST_BYTES = 1L << 20;

    /**
     * Null until configure runs; readers copy it into a local once so one call sees a single
     * folder throughout.
     */
    private static @Nullable Path dir;

    // URL -> its in-progress download. Shared by fetch calls across threads so
    // each file downloads once; the entry is removed again as it completes.
    private static final Map<String, Download> DOWNLOADING = new ConcurrentHashMap<>();

    // Disk paths in use (counted), which keepOnly must never delete.
    private static final Map<Path, Integer> IN_USE = new ConcurrentHashMap<>();

    private DungeonsMediaCache() {
    }

    public static void configure(Path cacheDir) {
        dir = cacheDir;
    }

    public static boolean isConfigured() {
        return dir != null;
    }

    /**
     * Only looks at the disk and never starts a download, so it returns null for a file that is
     * still arriving.
     */
    public static @Nullable Path cached(String url) {
        var file = fileFor(url);
        return file != null && Files.isRegularFile(file) ? file : null;
    }

    /**
     * One shared download. Holders are counted ({@link #wanted}) so the file can
     * be abandoned once nobody is waiting on it — without pulling it out from
     * under someone else who still wants it.
     */
    private static final class Download {
        /**
         * Completed exactly once, by the owner's whenComplete in fetch; callers that joined are
         * handed this same future.
         */
        final CompletableFuture<Path> result = new CompletableFuture<>();
        // 1 for the first requester; bumped by joiners, dropped by cancel().
        int wanted = 1;
        /**
         * Volatile because the downloader polls it through the supplier passed in fetch, on
         * another thread; once set it is never cleared.
         */
        volatile boolean cancelled;
    }

    /** Download a URL to the cache, deduplicated across the client. */
    public static CompletableFuture<Path> fetch(String url, long maxBytes) {
        Path file = fileFor(url);
        if (file == null) return CompletableFuture.failedFuture(new IllegalStateException("no cache folder"));
        // Any regular file at the hashed name counts as done; maxBytes is not checked again here.
        if (Files.isRegularFile(file)) return CompletableFuture.completedFuture(file);

        Download mine = new Download();
        // compute runs atomically per key, so exactly one concurrent caller installs its own
        // Download; the others join and raise wanted, unless the download is already being
        // abandoned.
        Download running = DOWNLOADING.compute(url, (key, existing) -> {
            if (existing == null) return mine;
            if (!existing.cancelled) existing.wanted++;
            return existing;
        });
        if (running != mine) {
            // Someone already downloads this one. Share their result, or, if
            // their download was already cancelled, wait for it to finish and
            // then start again.
            if (running.cancelled) return running.result.handle((path, error) -> null)
                .thenCompose(ignored -> fetch(url, maxBytes));
            // In the cancelled branch above, handle swallows the CancellationException, and the
            // retry then finds the entry removed and starts a fresh download.
            return running.result;
        }

        SafeDownloader.fetchToFile(url, file, maxBytes, DEADLINE_MILLIS, null, () -> mine.cancelled)
            .whenComplete((download, error) -> {
                // The file is deleted before the entry is removed, so a retry never treats a
                // half-written cancelled download as complete.
                if (mine.cancelled) {
                    try {
                        Files.deleteIfExists(file);
                    } catch (Exception ignored) {
                    }
                    // The two-argument remove only drops the entry while it still maps to this
                    // Download, so a newer download for the same URL is never evicted.
                    DOWNLOADING.remove(url, mine);
                    mine.result.completeExceptionally(new CancellationException("download cancelled"));
                } else {
                    DOWNLOADING.remove(url, mine); // done — frees the URL for a retry
                    if (error != null) {
                        LOGGER.warn("Couldn't download {}: {}", url, Threads.rootMessage(error));
                        mine.result.completeExceptionally(error);
                    } else {
                        mine.result.complete(file);
                    }
                }
            });
        return mine.result;
    }

    /**
     * Stop waiting for {@code url} — cancel the shared download only if this was
     * the last holder. If other callers still want the file it keeps running;
     * their result stays valid.
     */
    public static void cancel(String url) {
        // Example: two callers share a download, so wanted is 2; the first cancel leaves 1 and the
        // transfer runs on, and the second reaches 0 and sets cancelled. Later cancels, or a URL
        // that is not downloading, change nothing.
        DOWNLOADING.computeIfPresent(url, (k, d) -> {
            if (!d.cancelled && --d.wanted <= 0) d.cancelled = true;
            return d;
        });
    }

    /** Mark a disk path as in use, so {@link #keepOnly} does not delete it. */
    public static void use(Path file) {
        // The key is the absolute, normalized path, so different spellings of one file share a
        // single count.
        IN_USE.merge(file.toAbsolutePath().normalize(), 1, Integer::sum);
    }

    /** Release a path previously marked with {@link #use}. */
    public static void release(Path file) {
        // Returning null at a count of 1 removes the entry; releasing a path that was never marked
        // does nothing.
        IN_USE.computeIfPresent(file.toAbsolutePath().normalize(), (k, n) -> n > 1 ? n - 1 : null);
    }

    /**
     * Keep only the files the given values resolve to (those that are URLs),
     * plus whatever is still in use.
     */
    public static void keepOnlyLinks(String... values) {
        var urls = new ArrayList<String>();
        for (var value : values) {
            // Null entries and values that are not URLs after trimming are dropped, so plain text
            // or local paths protect nothing.
            if (value != null && SafeDownloader.isUrl(value.trim())) urls.add(value.trim());
        }
        keepOnly(urls);
    }

    public static void keepOnly(Collection<String> usedUrls) {
        Path folder = dir;
        if (folder == null || !Files.isDirectory(folder)) return;
        // Holds bare file names, since every cached file sits directly in the one folder.
        Set<String> keep = new HashSet<>();
        for (String url : usedUrls) {
            Path file = fileFor(url);
            if (file == null) continue;
            keep.add(file.getFileName().toString());
            // Link listings protect every file they point to.
            for (String linked : listedLinks(file)) {
                Path linkedFile = fileFor(linked);
                if (linkedFile != null) keep.add(linkedFile.getFileName().toString());
            }
        }
        try (Stream<Path> list = Files.list(folder)) {
            for (Path file : (Iterable<Path>) list::iterator) {
                String name = file.getFileName().toString();
                // Pinned paths are compared in the same absolute, normalized form that use stores.
                if (keep.contains(name) || IN_USE.containsKey(file.toAbsolutePath().normalize())) continue;
                // Half-downloads are only swept while nothing is downloading.
                if (name.endsWith(".part") && !DOWNLOADING.isEmpty()) continue;
                try {
                    Files.deleteIfExists(file);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // A failure while listing the folder stops the sweep, and only a warning is logged.
            LOGGER.warn("Couldn't tidy {}: {}", folder, e.toString());
        }
    }

    /**
     * Returns an empty list for a missing file, one over 1,048,576 bytes, one that isTextUrlList
     * rejects, or one that cannot be read.
     */
    private static List<String> listedLinks(Path file) {
        var links = new ArrayList<String>();
        try {
            if (!Files.isRegularFile(file) || Files.size(file) > MAX_LIST_BYTES) return links;
            byte[] bytes = Files.readAllBytes(file);
            if (!DungeonsMediaFiles.isTextUrlList(bytes)) return links;
            // Splits on any line break, so CRLF and LF listings both work; lines that are not URLs
            // after trimming are skipped.
            for (var line : new String(bytes, StandardCharsets.UTF_8).split("\\R")) {
                line = line.trim();
                if (SafeDownloader.isUrl(line)) links.add(line);
            }
        } catch (Exception ignored) {
            // not readable — it points nowhere
        }
        return links;
    }

    private static @Nullable Path fileFor(String url) {
        Path folder = dir;
        if (folder == null) return null;
        try {
            var digest = MessageDigest.getInstance("SHA-256");
            // Only the first 32 hex characters of the SHA-256 digest are kept; trimming first
            // makes " x " and "x" map to the same file.
            String hash = HexFormat.of().formatHex(digest.digest(url.trim().getBytes(StandardCharsets.UTF_8)));
            return folder.resolve(hash.substring(0, 32) + extension(url));
        } catch (Exception e) {
            return null;
        }
    }

    private static String extension(String url) {
        try {
            String path = URI.create(url.trim()).getPath();
            if (path == null) return "";
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            // Example: "/a.b/file" has its last dot before the last slash, and "/x.backup1" has 10
            // - 2 = 8 > 6 characters from the dot; both get no extension.
            if (dot <= slash || path.length() - dot > 6) return "";
            String ext = path.substring(dot).toLowerCase(Locale.ROOT);
            // The length check above allows a dot plus five characters; the pattern also rejects
            // anything other than lowercase letters and digits, such as ".tar-gz".
            return ext.matches("\\.[a-z0-9]{1,5}") ? ext : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
