package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.SafeDownloader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for media settings: the "off" spelling, listing and resolving files in media folders,
 * and text files that hold lists of URLs.
 */
public final class DungeonsMediaFiles {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    private static final Random RANDOM = new Random();

    private DungeonsMediaFiles() {}

    /** Whether the value is "none" or "off" (any case, surrounding blanks ignored). */
    public static boolean isOff(final @Nullable String value) {
        if (value == null) return false;
        final String v = value.trim();
        return v.equalsIgnoreCase("none") || v.equalsIgnoreCase("off");
    }

    /** Regular files in {@code folder} whose lowercased name is accepted, sorted. An absent or unreadable folder gives an empty list. */
    public static List<Path> list(final Path folder, final Predicate<String> accept) {
        final List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(folder)) return files;
        try (Stream<Path> list = Files.list(folder)) {
            for (final Path file : (Iterable<Path>) list::iterator) {
                if (Files.isRegularFile(file) && accept.test(file.getFileName().toString().toLowerCase(Locale.ROOT))) {
                    files.add(file);
                }
            }
        } catch (final Exception e) {
            LOGGER.warn("Couldn't list {}: {}", folder, e.toString());
        }
        files.sort(null);
        return files;
    }

    /**
     * The file {@code value} names in the first folder that has it. A name that leads outside a
     * folder, isn't a usable file name, or isn't found in any folder gives null and a warning.
     */
    public static @Nullable Path named(final List<Path> folders, final String value, final String what) {
        for (final Path folder : folders) {
            try {
                final Path file = folder.resolve(value).normalize();
                if (!file.startsWith(folder.normalize())) {
                    LOGGER.warn("{} \"{}\" is outside {}, ignoring it", what, value, folder);
                    return null;
                }
                if (!Files.isRegularFile(file)) continue;
                return file;
            } catch (final RuntimeException e) {
                LOGGER.warn("{} \"{}\" isn't a usable file name: {}", what, value, e.getMessage());
                return null;
            }
        }
        LOGGER.warn("{} \"{}\" wasn't found in {}", what, value, folders.isEmpty() ? "any folder" : folders.get(0));
        return null;
    }

    /** Largest file still checked for being a URL list. */
    private static final int LIST_READ_BYTES = 1 << 20;

    /**
     * Whether {@code data} is a URL list: non-empty text of at most {@link #LIST_READ_BYTES} bytes
     * whose non-blank lines are all URLs, with at least one such line.
     */
    public static boolean isTextUrlList(final byte[] data) {
        if (data.length == 0 || data.length > LIST_READ_BYTES) return false;
        for (final byte b : data) {
            // A NUL byte means binary data, not text.
            if (b == 0) return false;
        }
        final String text = new String(data, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return false;
        boolean anyUrl = false;
        for (String line : text.split("\\R")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (!SafeDownloader.isUrl(line)) return false;
            anyUrl = true;
        }
        return anyUrl;
    }

    /** One URL out of a list at random; null if the text holds none (callers check {@link #isTextUrlList} first). */
    public static @Nullable String pickRandomUrl(final byte[] data) {
        final List<String> urls = new ArrayList<>();
        for (String line : new String(data, StandardCharsets.UTF_8).split("\\R")) {
            line = line.trim();
            if (!line.isEmpty() && SafeDownloader.isUrl(line)) urls.add(line);
        }
        return urls.isEmpty() ? null : urls.get(RANDOM.nextInt(urls.size()));
    }
}
