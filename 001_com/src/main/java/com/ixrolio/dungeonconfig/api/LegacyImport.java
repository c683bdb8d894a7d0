/*
 * Copies values from older config files into the current entries, one setting at a time, and
 * afterwards renames the files it read. apply walks the files in the given order and reads each
 * one into a flat map of dotted keys. For every entry that is still unfilled, it asks find for a
 * matching value; a hit is handed to the caller's reader, and the entry then drops out so later
 * files cannot override it. The files that were read are collected in the caller's list, which
 * markMigrated expects once apply has run.
 */
package com.ixrolio.dungeonconfig.api;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.util.FileUtil;
import com.ixrolio.dungeonconfig.util.LegacyFiles;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Pulls settings from old config files into the entries that are not server-owned.
 */
final class LegacyImport {

    private LegacyImport() {}

    /**
     * @param modId      used only for logging
     * @param entries    the registered entries (server-owned ones are skipped)
     * @param files      the candidate old files, read in order, each setting taken from
     *                   the first file that has it
     * @param renames    old key -> (new) entry name
     * @param reader     applies one old value to one entry
     * @param read       receives every file that could be read
     * @return how many settings were imported
     */
    static int apply(String modId, Collection<ConfigEntry<?>> entries, List<Path> files,
                     Map<String, String> renames, BiConsumer<ConfigEntry<?>, JsonElement> reader,
                     List<Path> read) {
        // Server-owned entries never enter this working list, so no old file can set them; an
        // entry leaves the list once it has been imported.
        List<ConfigEntry<?>> remaining = new ArrayList<>();
        for (ConfigEntry<?> entry : entries) {
            if (!entry.isServerOwned()) remaining.add(entry);
        }
        int imported = 0;
        for (Path file : files) {
            // Missing paths and directories are skipped without a log line and are never added to
            // read, so they are never renamed.
            if (!Files.isRegularFile(file)) continue;
            Map<String, JsonElement> flat;
            try {
                flat = LegacyFiles.flatten(LegacyFiles.read(file));
            } catch (IOException | RuntimeException e) {
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't read the old config {} of {}, skipping it: {}",
                        file, modId, e.getMessage());
                continue;
            }
            int fromFile = 0;
            Iterator<ConfigEntry<?>> it = remaining.iterator();
            while (it.hasNext()) {
                ConfigEntry<?> entry = it.next();
                JsonElement value = find(entry, flat, renames);
                // A key that is absent or holds JSON null counts as no value, which leaves the
                // entry open for the next file.
                if (value == null || value.isJsonNull()) continue;
                try {
                    reader.accept(entry, value);
                    it.remove();
                    fromFile++;
                } catch (RuntimeException e) {
                    DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't import {} from {}: {}",
                            entry.getName(), file.getFileName(), e.toString());
                }
            }
            imported += fromFile;
            // Added even when it yielded zero settings, so every parsed file is renamed by
            // markMigrated.
            read.add(file);
            DungeonConfigMod.LOGGER.info("[DungeonConfig] Imported {} setting(s) for {} from {}",
                    fromFile, modId, file.getFileName());
        }
        return imported;
    }

    /** Renames the files that were read by appending ".migrated". */
    static void markMigrated(List<Path> read) {
        for (Path source : read) {
            // For example old.toml becomes old.toml.migrated in the same folder.
            Path target = source.resolveSibling(source.getFileName() + ".migrated");
            try {
                FileUtil.moveReplacing(source, target);
            } catch (IOException e) {
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Imported {} but couldn't rename it to {}",
                        source, target.getFileName(), e);
            }
        }
    }

    private static JsonElement find(ConfigEntry<?> entry, Map<String, JsonElement> flat,
                                    Map<String, String> renames) {
        String name = entry.getName();
        // An explicit rename wins: renames map old key to new name.
        for (Map.Entry<String, String> rename : renames.entrySet()) {
            // The first rename, in the map's iteration order, that targets this entry and whose
            // old key exists in the file is taken, ahead of any exact-name key.
            if (rename.getValue().equals(name) && flat.containsKey(rename.getKey())) {
                return flat.get(rename.getKey());
            }
        }
        // Exact match of the entry name against the flattened dotted keys.
        if (flat.containsKey(name)) return flat.get(name);

        // Otherwise match by the leaf of the key path, ignoring case and separators:
        // "bar.bar_scale" matches "barScale". A leaf used once anywhere in the file is
        // taken; when it is used more than once (an old flat key next to an old nested
        // one, say) prefer the one whose path starts with this entry's category.
        String wanted = normalize(name);
        String category = normalize(entry.getCategory());
        JsonElement only = null;
        JsonElement inCategory = null;
        int matches = 0;
        for (Map.Entry<String, JsonElement> e : flat.entrySet()) {
            String path = e.getKey();
            String leaf = path.substring(path.lastIndexOf('.') + 1);
            if (!normalize(leaf).equals(wanted)) continue;
            matches++;
            only = e.getValue();
            if (normalize(path).startsWith(category)) inCategory = e.getValue();
        }
        // Worked cases: a single leaf match is returned whatever its path. With two matches where
        // only one path begins with the category, that one is returned. Zero matches, or several
        // with none in the category, give null. Several in the category give the last one
        // iterated.
        return matches == 1 ? only : inCategory;
    }

    /**
     * Keeps only letters and digits, lowercased: "Bar_Scale" and "bar-scale" both become
     * "barscale".
     */
    private static String normalize(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) out.append(Character.toLowerCase(c));
        }
        return out.toString();
    }
}
