/*
 * Keeps boolean UI flags in a static JSON object that is read from the configured file on the
 * first get or set and rewritten in full after each set. If no file is configured, flags live only
 * in memory and are lost on exit.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.FileUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small persistent map of boolean UI flags, kept as a raw JSON object in its
 * own file, loaded lazily and written atomically on every change.
 */
public final class DungeonsUiState {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    private static @Nullable Path file;
    private static JsonObject root = new JsonObject();
    private static boolean loaded;

    private DungeonsUiState() {}

    /** Sets the state file path, resetting the cache on a change. */
    public static void configure(Path stateFile) {
        // The first call always sets the path, since a non-null path never equals null; repeating
        // the same path keeps the cached flags.
        if (stateFile.equals(file)) {
            return;
        }
        file = stateFile;
        // The next get or set then discards the cached object and reads the new file.
        loaded = false;
    }

    public static boolean get(String key, boolean fallback) {
        load();
        JsonElement value = root.get(key);
        try {
            // Objects, arrays and JSON null yield the fallback, and the catch turns any conversion
            // failure into the fallback too.
            return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static void set(String key, boolean value) {
        load();
        // Loading first means setting one flag keeps the others that are already in the file.
        root.addProperty(key, value);
        save();
    }

    // ---- persistence ----

    private static void load() {
        if (loaded) {
            return;
        }
        // Marked before reading, so a missing or unreadable file leaves an empty map and is not
        // retried on later calls.
        loaded = true;
        root = new JsonObject();
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }
        try {
            JsonElement parsed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            // Any other top-level JSON value is dropped, and the next set replaces the file with
            // an object.
            if (parsed.isJsonObject()) {
                root = parsed.getAsJsonObject();
            }
        } catch (Exception e) {
            LOGGER.warn("Ignoring {}: {}", file, e.toString());
        }
    }

    private static void save() {
        if (file == null) {
            return;
        }
        try {
            FileUtil.writeStringAtomically(file, root.toString());
        } catch (Exception e) {
            LOGGER.warn("Couldn't save {}: {}", file, e.toString());
        }
    }
}
