/*
 * Puts a commented file-config interface on top of a DungeonConfig store. Every path that is read,
 * set or specced becomes a ConfigEntry that is registered in the mod's DungeonConfig under the
 * current prefix plus the path. On load, the legacy file's scalar values are imported once,
 * written to the new store, and the old file is renamed with a ".migrated" suffix. Reads fall back
 * to values the DungeonConfig already holds, creating entries as they go. All public methods
 * synchronize on the instance because they share the entry maps and the lazily resolved config and
 * prefix.
 */
package com.ixrolio.dungeonconfig.compat.nightconfig;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.platform.DcPlatform;
import com.ixrolio.dungeonconfig.util.FileUtil;
import com.ixrolio.dungeonconfig.util.LegacyFiles;
import com.ixrolio.dungeonconfig.util.Names;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class CommentedFileConfig implements CommentedConfig, FileConfig {

    private final Path legacyFile;
    private final String modId;
    private final boolean autosave;
    /**
     * Keyed by the unprefixed path. Each entry's own name is prefix + path, which is the key
     * DungeonConfig uses for remove and lookup.
     */
    private final Map<String, ConfigEntry<Object>> entries = new LinkedHashMap<>();
    /**
     * Comments are kept apart from entries, so a comment set before its entry exists is picked up
     * by createEntry. It also survives when applySpec rebuilds the entry.
     */
    private final Map<String, String> comments = new LinkedHashMap<>();
    /**
     * Holds the paths whose entry was rebuilt by applySpec. A second applySpec on such a path only
     * re-validates it instead of replacing it again.
     */
    private final Set<String> specced = new HashSet<>();
    @Nullable private DungeonConfig dungeonConfig;
    /**
     * Stays empty unless dungeonConfig() finds a DungeonConfig already registered for the mod. In
     * that case it becomes the file's section name plus a dot, and every entry created afterwards
     * is named with it.
     */
    private String prefix = "";

    private CommentedFileConfig(Builder builder) {
        this.legacyFile = builder.file.toAbsolutePath().normalize();
        // If no mod id is given, it is derived from the file name against the loaded mods.
        this.modId = builder.modId != null ? builder.modId : guessModId(legacyFile);
        this.autosave = builder.autosave;
    }

    public static CommentedFileConfig of(Path file) {
        return builder(file).build();
    }

    public static CommentedFileConfig of(File file) {
        return of(file.toPath());
    }

    public static CommentedFileConfig of(String file) {
        return of(Path.of(file));
    }

    public static Builder builder(Path file) {
        return new Builder(file);
    }

    public static Builder builder(File file) {
        return builder(file.toPath());
    }

    public static Builder builder(String file) {
        return builder(Path.of(file));
    }

    /**
     * Resolved once and cached. When another config for the same mod already exists, this file's
     * values are nested in it: with file "mymod-client.toml" and modId "mymod", sectionOf gives
     * "client", so the prefix becomes "client.". The prefix is set here before any entry is
     * created, because entry names are fixed at creation.
     */
    public synchronized DungeonConfig dungeonConfig() {
        if (dungeonConfig == null) {
            DungeonConfig existing = DungeonConfigs.get(modId);
            if (existing != null) {
                prefix = sectionOf(legacyFile, modId) + ".";
                dungeonConfig = existing;
            } else {
                dungeonConfig = DungeonConfig.builder(modId).build();
            }
        }
        return dungeonConfig;
    }

    @Override
    public Path getNioPath() {
        return legacyFile;
    }

    @Override
    public synchronized void load() {
        DungeonConfig config = dungeonConfig();
        // Checked before load, since loading may create the file.
        boolean firstRun = !Files.exists(config.file());
        boolean imported = Files.isRegularFile(legacyFile) && importLegacy();

        // An unloaded config is loaded. A loaded one is reloaded only when nothing was imported;
        // after an import the values just set are saved as they are.
        if (!config.isLoaded()) {
            config.load();
        } else if (!imported) {
            config.reload();
        }

        // Saving happens only on a first run or after an import. The legacy file is renamed only
        // when an import happened and the save returned true, so a failed save leaves it in place
        // to be imported again next time.
        if ((firstRun || imported) && config.save() && imported) {
            markMigrated();
        }
    }

    /**
     * Takes the flattened path-to-value map and skips object elements and values that convert to
     * null. Each remaining value goes through setInternal, so it becomes an entry. Any IO or
     * runtime failure is logged and returns false, leaving load to continue without the import.
     */
    private boolean importLegacy() {
        try {
            Map<String, JsonElement> flat = LegacyFiles.flatten(LegacyFiles.read(legacyFile));
            int count = 0;
            for (Map.Entry<String, JsonElement> e : flat.entrySet()) {
                if (e.getValue().isJsonObject()) continue;
                Object value = LegacyFiles.toJava(e.getValue());
                if (value == null) continue;
                setInternal(e.getKey(), value);
                count++;
            }
            DungeonConfigMod.LOGGER.info(
                    "[DungeonConfig] Imported {} setting(s) for {} from {}",
                    count, modId, legacyFile.getFileName());
            return true;
        } catch (IOException | RuntimeException e) {
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't import the old config {}: {}",
                    legacyFile, e.toString());
            return false;
        }
    }

    private void markMigrated() {
        // For example, "foo.toml" becomes "foo.toml.migrated" next to it. A failed rename is only
        // logged.
        Path done = legacyFile.resolveSibling(legacyFile.getFileName() + ".migrated");
        try {
            FileUtil.moveReplacing(legacyFile, done);
        } catch (IOException e) {
            DungeonConfigMod.LOGGER.warn(
                    "[DungeonConfig] Imported {} but couldn't rename it to {}",
                    legacyFile, done.getFileName(), e);
        }
    }

    @Override
    public synchronized void save() {
        dungeonConfig().save();
    }

    /**
     * No file handle is held here, so there is nothing to release.
     */
    @Override
    public void close() {}

    @Override
    public synchronized <T> T get(String path) {
        // The unchecked cast means a wrong T fails only at the caller's assignment. A path neither
        // held nor stored gives null.
        ConfigEntry<Object> entry = entryOrSaved(path);
        return entry != null ? (T) entry.get() : null;
    }

    @Override
    public synchronized boolean contains(String path) {
        return entryOrSaved(path) != null;
    }

    /**
     * If the path is not held yet, the stored value under prefix + path is converted and wrapped
     * in a new registered entry. Its type comes from that value, so get and contains create
     * entries as a side effect.
     */
    @Nullable
    private ConfigEntry<Object> entryOrSaved(String path) {
        ConfigEntry<Object> entry = entries.get(path);
        if (entry != null) return entry;

        JsonElement saved = dungeonConfig().storedValue(prefix + path);
        Object value = saved != null ? LegacyFiles.toJava(saved) : null;
        return value != null ? createEntry(path, copy(value), typeOf(value), null, null) : null;
    }

    @Override
    public synchronized <T> T set(String path, Object value) {
        T previous = setInternal(path, value);
        // With autosave, every set writes the whole DungeonConfig.
        if (autosave) save();
        return previous;
    }

    /**
     * A new path gets an entry whose default and type come from the value itself (Object when
     * null), and null is returned. Separate copies keep the default and current value from sharing
     * one list. An existing entry converts the value to its type, so 5L in an Integer entry is
     * stored as 5.
     */
    private <T> T setInternal(String path, Object value) {
        ConfigEntry<Object> entry = entries.get(path);
        if (entry == null) {
            entry = createEntry(path, copy(value), value == null ? Object.class : typeOf(value), null, null);
            entry.setValue(copy(value));
            return null;
        }
        Object previous = entry.getLocalValue();
        entry.setValue(convert(value, entry.getType()));
        return (T) previous;
    }

    @Override
    public synchronized <T> T remove(String path) {
        ConfigEntry<Object> entry = entries.remove(path);
        if (entry == null) return null;
        // The entry is dropped from the store by its prefixed name. Unmarking it lets a later
        // applySpec rebuild it.
        dungeonConfig().remove(entry.getName());
        specced.remove(path);
        return (T) entry.getLocalValue();
    }

    @Override
    public synchronized void clear() {
        // Iterates over a copy of the keys because remove changes the map. Only values held as
        // entries are cleared.
        for (String path : new ArrayList<>(entries.keySet())) remove(path);
    }

    @Override
    public synchronized String getComment(String path) {
        ConfigEntry<Object> entry = entries.get(path);
        // An entry's own comment wins over a pending one.
        return entry != null ? entry.getComment() : comments.get(path);
    }

    @Override
    public synchronized String setComment(String path, String comment) {
        String previous = getComment(path);
        // Also stored in the map so that entries recreated later start with this comment.
        comments.put(path, comment);
        ConfigEntry<Object> entry = entries.get(path);
        if (entry != null) entry.withComment(comment);
        return previous;
    }

    @Override
    public synchronized Map<String, Object> valueMap() {
        // A new flat map of dotted paths to current values, covering only paths already held as
        // entries.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, ConfigEntry<Object>> e : entries.entrySet())
            out.put(e.getKey(), e.getValue().get());
        return out;
    }

    /**
     * Returns true when the value was corrected or should be written. An already specced path is
     * only tested, and it is reset to its default if its value fails. Otherwise any loose entry is
     * replaced by a validated one, carrying its value over after conversion to the spec's type.
     */
    synchronized boolean applySpec(ConfigSpec.ValueSpec spec) {
        String path = spec.path();
        ConfigEntry<Object> existing = entries.get(path);

        if (existing != null && specced.contains(path)) {
            Object value = existing.getLocalValue();
            if (spec.test(value)) return false;
            existing.resetToDefault();
            return true;
        }

        Object carried = existing != null ? convert(existing.getLocalValue(), spec.type()) : null;
        if (existing != null) {
            entries.remove(path);
            dungeonConfig().remove(existing.getName());
        }

        ConfigEntry<Object> entry = createEntry(path, spec.defaultValue(), spec.type(), spec.min(), spec.max());
        if (spec.allowed() != null) entry.withChoices(new ArrayList<>(spec.allowed()));
        if (spec.elementType() != null) entry.withElementType(spec.elementType());
        if (spec.elementValidator() != null) entry.withElementValidator(spec.elementValidator());
        entry.withValidator(spec::test);
        specced.add(path);

        // A path with no earlier entry whose new entry still holds its default counts as
        // corrected, so the next save writes it out.
        boolean corrected = existing == null && !wasReadFromFile(entry);
        if (carried != null) {
            // A carried value that fails the spec is dropped, leaving the default and marking a
            // correction.
            if (spec.test(carried)) entry.setValue(carried);
            else corrected = true;
        }
        return corrected;
    }

    private static boolean wasReadFromFile(ConfigEntry<?> entry) {
        return !entry.isDefault();
    }

    private ConfigEntry<Object> createEntry(String path, Object defaultValue, Class<?> type,
                                            @Nullable Object min, @Nullable Object max) {
        // For "client.render.fog.distance", the category is the humanized "client", the section
        // joins the humanized "render" and "fog" with " - ", and the label is the humanized
        // "distance". A path with no dot uses "General", or the humanized prefix when one is set.
        String[] parts = path.split("\\.");
        String category = parts.length > 1
                ? Names.humanize(parts[0])
                : (prefix.isEmpty() ? "General" : Names.humanize(prefix));
        ConfigEntry<Object> entry = new ConfigEntry<>(prefix + path, comments.getOrDefault(path, ""),
                category, defaultValue, (Class<Object>) type, min, max);
        if (parts.length > 2) {
            List<String> middle = new ArrayList<>();
            for (int i = 1; i < parts.length - 1; i++) middle.add(Names.humanize(parts[i]));
            entry.withSection(String.join(" - ", middle));
        }
        entry.withLabel(Names.humanize(parts[parts.length - 1]));
        // List entries accept an empty list.
        if (List.class.isAssignableFrom(type)) entry.withListAllowEmpty(true);
        dungeonConfig().add(entry);
        entries.put(path, entry);
        return entry;
    }

    private static Class<?> typeOf(Object value) {
        // Every collection collapses to List.class, as copy stores it as an ArrayList. Enum
        // constants with bodies are subclasses, so getDeclaringClass gives the enum type itself. A
        // null value would throw, and callers check for it first.
        if (value instanceof Collection<?>) return List.class;
        if (value instanceof Enum<?> e) return e.getDeclaringClass();
        return value.getClass();
    }

    private static Object copy(Object value) {
        // Any collection, sets included, becomes a new ArrayList, so the caller's collection is
        // never the stored one.
        return value instanceof Collection<?> c ? new ArrayList<>(c) : value;
    }

    /**
     * Null passes through. An instance of the type is kept, except collections, which are always
     * copied to an ArrayList. Numbers are narrowed or widened, so 3.9 for Integer gives 3. Enums
     * match by name ignoring case, so "high" finds HIGH. Anything else that can't be converted is
     * returned unchanged.
     */
    static Object convert(Object value, Class<?> type) {
        if (value == null || type == null) return value;
        if (type.isInstance(value) && !(value instanceof Collection<?>)) return value;
        if (value instanceof Collection<?> c) return new ArrayList<>(c);
        if (value instanceof Number n) {
            if (type == Integer.class) return n.intValue();
            if (type == Long.class) return n.longValue();
            if (type == Double.class) return n.doubleValue();
            if (type == Float.class) return n.floatValue();
            if (type == Short.class) return n.shortValue();
            if (type == Byte.class) return n.byteValue();
        }
        if (type.isEnum()) {
            String text = value.toString();
            for (Object constant : type.getEnumConstants())
                if (((Enum<?>) constant).name().equalsIgnoreCase(text)) return constant;
        }
        if (type == String.class) return value.toString();
        return value;
    }

    /**
     * Lowercase stem "create_extra-common" is tried whole first, then cut at each '-' or '_' from
     * the left, giving "create" and then "create_extra"; the first loaded mod wins. Failing that,
     * disallowed characters become '_', and an empty result gives "config".
     */
    private static String guessModId(Path file) {
        String stem = stem(file);
        if (DcPlatform.isModLoaded(stem)) return stem;
        for (int i = 0; i < stem.length(); i++) {
            char c = stem.charAt(i);
            if ((c == '-' || c == '_') && i > 0 && DcPlatform.isModLoaded(stem.substring(0, i)))
                return stem.substring(0, i);
        }
        String sanitized = stem.replaceAll("[^a-z0-9_.-]", "_");
        return sanitized.isEmpty() ? "config" : sanitized;
    }

    private static String sectionOf(Path file, String modId) {
        String stem = stem(file);
        // There must be at least one character after the separator position. The separator
        // character itself isn't checked.
        if (stem.startsWith(modId) && stem.length() > modId.length() + 1)
            stem = stem.substring(modId.length() + 1);
        return stem.replaceAll("[^a-z0-9_-]", "_");
    }

    private static String stem(Path file) {
        // Lowercased, and only the last extension is removed. "dot > 0" keeps a name like ".cfg"
        // whole.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public String toString() {
        return "CommentedFileConfig[" + legacyFile.getFileName() + " -> " + modId + "]";
    }

    /**
     * Only the file, modId and autosave affect the built config. The other options are accepted
     * and ignored so that existing builder chains still compile.
     */
    public static final class Builder {
        private final Path file;
        @Nullable private String modId;
        private boolean autosave;

        private Builder(Path file) {
            this.file = file;
        }

        public Builder modId(String modId) {
            this.modId = modId;
            return this;
        }

        public Builder autosave() {
            this.autosave = true;
            return this;
        }

        public Builder sync() {
            return this;
        }

        public Builder async() {
            return this;
        }

        public Builder autoreload() {
            return this;
        }

        public Builder concurrent() {
            return this;
        }

        public Builder preserveInsertionOrder() {
            return this;
        }

        public Builder writingMode(WritingMode mode) {
            return this;
        }

        public Builder charset(Charset charset) {
            return this;
        }

        public Builder defaultResource(String resourcePath) {
            return this;
        }

        public Builder defaultData(Path path) {
            return this;
        }

        public Builder defaultData(File file) {
            return this;
        }

        /**
         * The file path is made absolute and normalized in the constructor.
         */
        public CommentedFileConfig build() {
            return new CommentedFileConfig(this);
        }
    }
}
