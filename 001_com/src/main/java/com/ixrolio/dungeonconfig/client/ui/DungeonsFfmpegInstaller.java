/*
 * Picks a prebuilt FFmpeg zip for the running OS and CPU, downloads it into a given directory,
 * checks its SHA-256 against a published listing, then unpacks one executable from it. install
 * drives the work and moves the shared static state from DOWNLOADING to INSTALLING and then to
 * DONE or FAILED, while state, progress, receivedMb and failure let other threads poll it. verify
 * runs before extract on the same archive, and the archive is deleted afterwards whether or not
 * either succeeds.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.FileUtil;
import com.ixrolio.dungeonconfig.util.SafeDownloader;
import com.ixrolio.dungeonconfig.util.Threads;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installer that downloads a static FFmpeg build from the provider's release assets into the given directory.
 *
 * <p>The archive is verified against the provider's published SHA-256 checksums before anything is extracted.
 * A build with no published checksum is refused rather than installed unverified.
 */
public final class DungeonsFfmpegInstaller {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    /**
     * Both caps are 400 MiB (400 × 2^20 bytes); the archive cap is handed to the downloader, and
     * the program cap is checked while unpacking.
     */
    private static final long MAX_ARCHIVE = 400L << 20;
    private static final long MAX_PROGRAM = 400L << 20;
    /**
     * Thirty minutes, passed to the downloader as its deadline.
     */
    private static final long DEADLINE_MILLIS = 30L * 60 * 1000;

    public static enum State { IDLE, DOWNLOADING, INSTALLING, DONE, FAILED }

    /**
     * @param checksums published hash listing, or null when the provider publishes none - in which case we won't
     *                  install
     * @param checksumName the asset name to look up in the hash listing, or null to take the first SHA-256 it lists
     */
    public record Build(String url, @Nullable String checksums, @Nullable String checksumName,
                        String provider, int approxMb, String program) {}

    /**
     * These are shared across threads without locking: install and its completion stages write
     * them, the getters read them, and received is handed to the downloader as its byte counter.
     */
    private static volatile State state = State.IDLE;
    private static final AtomicLong received = new AtomicLong();
    private static volatile int expectedMb;
    private static volatile @Nullable String failure;

    private DungeonsFfmpegInstaller() {}

    /** The build for this machine, or null if we don't know one for it. */
    public static @Nullable Build forThisSystem() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // arm and x64 are checked independently; an architecture matching neither gets no build.
        boolean arm = arch.contains("aarch64") || arch.contains("arm64");
        boolean x64 = arch.contains("amd64") || arch.contains("x86_64") || arch.equals("x64");

        // Windows builds share one checksums file, so the asset name is passed to pick its line;
        // the other builds use a .sha256 beside the zip with a null name, which makes verify take
        // the first digest listed.
        if (os.contains("win")) {
            String asset = arm ? "ffmpeg-master-latest-winarm64-gpl.zip"
                    : x64 ? "ffmpeg-master-latest-win64-gpl.zip" : null;
            if (asset == null) return null;
            String base = "https://github.com/BtbN/FFmpeg-Builds/releases/download/latest/";
            return new Build(base + asset, base + "checksums.sha256", asset,
                    "BtbN/FFmpeg-Builds on GitHub", 200, "ffmpeg.exe");
        }
        // "darwin" also counts as macOS; any other OS name, or an unknown architecture, gives
        // null.
        String osName = os.contains("mac") || os.contains("darwin") ? "macos" : os.contains("linux") ? "linux" : null;
        String archName = arm ? "arm64" : x64 ? "amd64" : null;
        if (osName == null || archName == null) return null;

        String url = "https://ffmpeg.martin-riedl.de/redirect/latest/" + osName + "/" + archName + "/release/ffmpeg.zip";
        return new Build(url, url + ".sha256", null, "Martin Riedl (ffmpeg.martin-riedl.de)", 80, "ffmpeg");
    }

    public static State state() {
        return state;
    }

    public static float progress() {
        // Outside DOWNLOADING this is 0 when idle and 1 for INSTALLING, DONE or FAILED.
        if (state != State.DOWNLOADING) return state == State.IDLE ? 0f : 1f;
        // approxMb is only an estimate, so the ratio is capped at 0.99; for example, 120 MiB
        // received of an expected 80 would be 1.5 but shows as 0.99.
        float expected = expectedMb * 1024f * 1024f;
        return Math.min(0.99f, received.get() / expected);
    }

    public static long receivedMb() {
        // Whole mebibytes, rounded down: 5,242,879 bytes reads as 4.
        return received.get() / (1 << 20);
    }

    public static @Nullable String failure() {
        return failure;
    }

    /** Download, verify and install. */
    public static synchronized CompletableFuture<Path> install(Path bin) {
        Build build = forThisSystem();
        if (build == null) return CompletableFuture.failedFuture(new IllegalStateException("no FFmpeg build for this system"));
        if (state == State.DOWNLOADING || state == State.INSTALLING) {
            return CompletableFuture.failedFuture(new IllegalStateException("already downloading"));
        }

        // Reset before the download starts so pollers never see a previous attempt's count or
        // failure message.
        state = State.DOWNLOADING;
        received.set(0);
        expectedMb = build.approxMb();
        failure = null;

        Path archive = bin.resolve("ffmpeg-download.zip");
        LOGGER.info("Downloading FFmpeg from {}", build.url());
        return SafeDownloader.fetchToFile(build.url(), archive, MAX_ARCHIVE, DEADLINE_MILLIS, received)
                .thenApplyAsync((r) -> {
                    state = State.INSTALLING;
                    try {
                        verify(build, archive);
                        Path program = extract(archive, bin, build.program());
                        LOGGER.info("FFmpeg installed to {}", program);
                        return program;
                    } catch (Exception e) {
                        // Wraps checked exceptions so the stage completes exceptionally, keeping
                        // the original message or, when there is none, the exception's toString.
                        throw new RuntimeException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
                    } finally {
                        // The zip is removed on success and failure alike; an error while deleting
                        // it is ignored so it can't replace the real outcome.
                        try { Files.deleteIfExists(archive); } catch (Exception ignored) {}
                    }
                })
                .whenComplete((p, e) -> {
                    if (e == null) {
                        DungeonsFfmpeg.forget();
                        state = State.DONE;
                    } else {
                        failure = Threads.rootMessage(e);
                        LOGGER.warn("Couldn't install FFmpeg: {}", failure);
                        state = State.FAILED;
                    }
                });
    }

    /**
     * Checks the downloaded archive's SHA-256 against the provider's published listing. {@link #extract} is only
     * run after this passes.
     */
    private static void verify(Build build, Path archive) throws Exception {
        if (build.checksums() == null) {
            // no published digest means there is nothing to check the download against, so it is refused
            throw new SecurityException("the provider publishes no checksum, it was not installed");
        }
        String listing;
        try {
            // This blocks on the fetch; any failure there becomes a SecurityException, so nothing
            // is installed.
            listing = new String(SafeDownloader.fetch(build.checksums()).get().body(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new SecurityException("the published checksum couldn't be downloaded (" + Threads.rootMessage(e) + "), it was not installed", e);
        }

        String expected = null;
        // For a line like "<64 hex> *ffmpeg.zip", the last token with its asterisk stripped is the
        // name, and a wanted name matches by suffix, so a path prefix still matches. A digest with
        // no name only counts when no name is wanted, and blank lines split to [""] and fail the
        // hex test.
        for (String line : listing.split("\\R")) {
            String[] parts = line.trim().split("\\s+");
            // only a 64-hex first token is a SHA-256 digest
            if (parts.length == 0 || !parts[0].matches("(?i)[0-9a-f]{64}")) continue;
            String name = parts[parts.length - 1].replace("*", "");
            if (build.checksumName() == null || (parts.length > 1 && name.endsWith(build.checksumName()))) {
                // Lower-cased because HexFormat.of() formats in lower case, which the comparison
                // below relies on.
                expected = parts[0].toLowerCase(Locale.ROOT);
                break;
            }
        }
        if (expected == null) throw new SecurityException("the published checksums don't list the download, it was not installed");

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(archive)) {
            byte[] buf = new byte[1 << 16];
            // Reads in 64 KiB chunks until read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) sha.update(buf, 0, n);
        }
        String actual = HexFormat.of().formatHex(sha.digest());
        if (!actual.equals(expected)) {
            throw new SecurityException("the download doesn't match its published checksum, it was not installed");
        }
    }

    private static Path extract(Path archive, Path bin, String program) throws Exception {
        try (ZipFile zip = new ZipFile(archive.toFile())) {
            ZipEntry found = null;
            // The first non-directory entry whose base name matches, ignoring case, is used.
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.isDirectory()) continue;
                // match on the bare file name, whatever directory the archive keeps it in
                String name = entry.getName().replace('\\', '/');
                // "build/bin/ffmpeg.exe" gives "ffmpeg.exe"; a name with no slash gives
                // lastIndexOf -1, so the whole name is kept.
                if (name.substring(name.lastIndexOf('/') + 1).equalsIgnoreCase(program)) {
                    found = entry;
                    break;
                }
            }
            if (found == null) throw new IllegalStateException("the archive has no " + program + " in it");

            Path target = bin.resolve(program);
            Path part = bin.resolve(program + ".part"); // never a partial executable on the final name
            long written = 0;
            try (InputStream in = zip.getInputStream(found); OutputStream out = Files.newOutputStream(part)) {
                byte[] buffer = new byte[1 << 16];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // The size is counted before the write, so the part file never grows past
                    // MAX_PROGRAM bytes.
                    written += n;
                    if (written > MAX_PROGRAM) throw new IllegalStateException("the program in the archive is unexpectedly large");
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Removes the partial file and rethrows; an existing program at the target name is
                // left untouched.
                Files.deleteIfExists(part);
                throw e;
            }
            // Only a fully written file reaches the target name.
            FileUtil.moveReplacing(part, target);
            // setExecutable(true, false) grants execute to everyone; if that is refused, it falls
            // back to the owner only.
            if (!target.toFile().setExecutable(true, false)) {
                target.toFile().setExecutable(true);
            }
            return target;
        }
    }
}
