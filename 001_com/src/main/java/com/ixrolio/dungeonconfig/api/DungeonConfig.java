/*
 * Holds one mod's settings as named entries, reads them from a JSON5 file or through a Backend,
 * and writes them back with each entry's comment, keeping any keys that no entry claims. Builder
 * collects the file name, appearance defaults and migration sources; build() then creates the
 * config, adopts a spec's entries and registers it. load() must run first: the first call imports
 * legacy files on a fresh install, reads the file, sets aside a broken one and saves, and later
 * calls only reread. Synced entries go out to players as a JSON object, and values received from a
 * server are kept so entries added later pick them up too. Most state is guarded by the instance
 * lock; save listeners and sync filters run without it, while server value listeners fire from
 * inside the locked apply and clear methods.
 */
package com.ixrolio.dungeonconfig.api;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.network.ConfigSync;
import com.ixrolio.dungeonconfig.platform.DcPlatform;
import com.ixrolio.dungeonconfig.util.FileUtil;
import com.ixrolio.dungeonconfig.util.Json5;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * A mod's config file, with values that can be synced from a server. A mod creates one with {@link #builder}; the
 * file lives at {@code config/<mod id>/<mod id>.json5} unless {@link Builder#fileName(String)} says otherwise.
 *
 * <p>Listeners registered with {@link #onSaved(Runnable)} run on every {@link #notifySaved()}, after which the synced
 * values are sent again.
 */
public final class DungeonConfig {

    /**
     * Pretty printing spreads lists and objects over several lines; save() and the kept-key writer
     * indent those continuation lines by two spaces so they nest inside the file's braces.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String modId;
    /**
     * Null means displayName() falls back to the mod's metadata name, and then to the mod id.
     */
    @Nullable private final String displayName;
    private final String fileName;
    /**
     * Null when the builder called noAppearance(), which is also what external configs get;
     * ensureAppearance() treats null as meaning there is no appearance section.
     */
    @Nullable private final String appearanceCategory;
    private final String defaultBackground;
    private final String defaultMusic;
    private final String defaultColors;
    /**
     * The blur, dim and volume defaults arrive already clamped to 0–100 by the builder, and the
     * fps default is always either 30 or 60.
     */
    private final int defaultBlur;
    private final int defaultDim;
    private final int defaultFps;
    private final int defaultVolume;
    private final boolean fireflies;

    /// Insertion order is the list order.
    private final Map<String, ConfigEntry<?>> entries = new LinkedHashMap<>();
    /**
     * Copy-on-write lists let listeners and filters be added while another thread is iterating
     * them, which notifySaved() and syncedValuesFor() do without holding the lock.
     */
    private final List<Runnable> saveListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> serverValueListeners = new CopyOnWriteArrayList<>();
    private final List<BiConsumer<ServerPlayer, JsonObject>> syncFilters = new CopyOnWriteArrayList<>();
    /// The server's values, while some are in force.
    @Nullable private JsonObject serverValues;
    /// Changes whenever the entries or the server values change.
    private volatile int revision;

    /**
     * Created lazily by ensureAppearance(). It stays null for configs without an appearance
     * category.
     */
    @Nullable private Appearance appearance;
    @Nullable private Path directory;
    /**
     * Set at the start of the first load(). From then on load() rereads instead of importing and
     * saving, and add() starts reading stored values into newly added entries.
     */
    private boolean loaded;

    /// The file as last read, with keys kept around that no entry claims; saving writes them back so they're not lost.
    @Nullable private JsonObject lastRead;

    /**
     * Only importLegacy() reads these lists, and only during the first load(), so additions made
     * after that have no effect.
     */
    private final List<String> legacyFiles = new ArrayList<>();
    private final Map<String, String> legacyKeys = new LinkedHashMap<>();
    /// Non-null when the settings are read and saved by a {@link Backend} instead of a file of this config's own.
    @Nullable private final Backend backend;

    /**
     * Both constructors are private: ordinary configs come from Builder.build() and backend ones
     * from external().
     */
    private DungeonConfig(Builder b) {
        this(b, null);
    }

    private DungeonConfig(Builder b, @Nullable Backend backend) {
        this.backend = backend;
        modId = b.modId;
        displayName = b.displayName;
        // Example: mod id "foo" with no file name set gives "foo.json5".
        fileName = b.fileName != null ? b.fileName : b.modId + ".json5";
        // The builder's category is dropped when appearance was turned off, so the null check in
        // ensureAppearance() is what disables the section.
        appearanceCategory = b.appearance ? b.appearanceCategory : null;
        defaultBackground = b.defaultBackground;
        defaultMusic = b.defaultMusic;
        defaultColors = b.defaultColors;
        defaultBlur = b.defaultBlur;
        defaultDim = b.defaultDim;
        defaultFps = b.defaultFps;
        defaultVolume = b.defaultVolume;
        fireflies = b.fireflies;
        legacyFiles.addAll(b.legacyFiles);
        legacyKeys.putAll(b.legacyKeys);
    }

    /**
    * Reads and saves a config for something that stores its settings somewhere other than a file we manage. Configs
    * made this way have no appearance section.
    */
    public interface Backend {
        /// Pulls the current settings into the entries of the config.
        void reload(DungeonConfig config);

        /// Writes the entries' values back to wherever the settings live.
        boolean save(DungeonConfig config);

        /// Description, version, authors and license, shown in the config screen; empty by default.
        default String description() { return ""; }
        /**
         * An external config returns these from its metadata getters in place of the platform
         * lookups.
         */
        default String version() { return ""; }
        default String authors() { return ""; }
        default String license() { return ""; }

        /// The installed mod whose icon the config screen shows; empty by default.
        default String iconModId() { return ""; }
    }

    /**
    * Creates a {@link Backend}-driven config with the given id and display name.
    */
    public static DungeonConfig external(String id, String displayName, Backend backend) {
        // This goes through the private Builder constructor that skips the mod-id pattern, so an
        // external id can hold any characters. Unlike build(), this path does not call
        // DungeonConfigs.register.
        var b = new Builder(id, true).displayName(displayName).noAppearance();
        return new DungeonConfig(b, Objects.requireNonNull(backend, "backend"));
    }

    /// Whether a backend provides the settings of this config.
    public boolean isExternal() { return backend != null; }

    /// The installed mod shown as this config's icon: the mod itself for an ordinary config, and the one given by its
    /// backend for an external one.
    public String iconModId() { return backend != null ? backend.iconModId() : modId; }

    /// Starts building a config for the given mod id.
    public static Builder builder(String modId) {
        // The id is checked here, so an invalid id fails before any other builder call.
        return new Builder(modId);
    }

    /// Builds a {@link DungeonConfig}.
    public static final class Builder {
        private final String modId;
        @Nullable private String displayName;
        @Nullable private String fileName;
        @Nullable private ModConfigSpec spec;
        /**
         * Appearance is on by default; noAppearance() is the only way to turn it off.
         */
        private boolean appearance = true;
        private String appearanceCategory = "Appearance";
        private String defaultBackground = "";
        private String defaultMusic = "";
        private String defaultColors = "";
        private int defaultBlur = 0;
        /**
         * These defaults apply when the matching setter is never called; setters that are called
         * clamp or snap their input.
         */
        private int defaultDim = 55;
        private int defaultFps = 30;
        private int defaultVolume = 30;
        private boolean fireflies = true;
        private final List<String> legacyFiles = new ArrayList<>();
        private final Map<String, String> legacyKeys = new LinkedHashMap<>();

        private Builder(String modId) {
            // Only lowercase letters, digits, underscore, dot and hyphen pass. For example
            // "my_mod" is accepted and "My Mod" throws. A null id throws NullPointerException from
            // matches().
            if (!modId.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Not a valid mod id: " + modId);
            this.modId = modId;
        }

        /**
         * The boolean only selects this overload. Only a null id is refused here; the mod-id
         * pattern is not checked.
         */
        private Builder(String id, boolean external) {
            this.modId = Objects.requireNonNull(id, "id");
        }

        /// The name shown at the top of the config screen; defaults to the mod's name.
        public Builder displayName(String name) {
            displayName = name;
            return this;
        }

        /// The file name inside the mod's config directory; defaults to {@code <mod id>.json5}.
        public Builder fileName(String name) {
            fileName = name;
            return this;
        }

        /// Adopts a {@link ModConfigSpec}'s entries when the config is built, instead of creating them one by one.
        public Builder spec(ModConfigSpec spec) {
            this.spec = spec;
            return this;
        }

        /// The category holding the appearance entries.
        public Builder appearanceCategory(String category) {
            appearanceCategory = category;
            return this;
        }

        /// The default background.
        public Builder defaultBackground(String value) {
            defaultBackground = value;
            return this;
        }

        /// The default music track.
        public Builder defaultMusic(String value) {
            defaultMusic = value;
            return this;
        }

        /// The default color palette.
        public Builder defaultColors(String value) {
            defaultColors = value;
            return this;
        }

        /// The default background blur, clamped to 0–100.
        public Builder defaultBackgroundBlur(int value) {
            // Example: 150 becomes 100, -5 becomes 0, and 40 stays 40.
            defaultBlur = Math.max(0, Math.min(100, value));
            return this;
        }

        /// The default background dimming, clamped to 0–100.
        public Builder defaultBackgroundDim(int value) {
            defaultDim = Math.max(0, Math.min(100, value));
            return this;
        }

        /// The default frame rate the animated background renders at: 30 or 60 frames per second.
        public Builder defaultBackgroundFps(int value) {
            // Snaps to the nearer supported rate at a threshold of 45: 44 gives 30, 45 gives 60,
            // and 144 gives 60.
            defaultFps = value >= 45 ? 60 : 30;
            return this;
        }

        /// The default music volume, clamped to 0–100.
        public Builder defaultMusicVolume(int value) {
            defaultVolume = Math.max(0, Math.min(100, value));
            return this;
        }

        /// Keep this config away from the shared appearance entries.
        public Builder noAppearance() {
            appearance = false;
            return this;
        }

        /// Hide the firefly particles on this config's panels.
        public Builder noFireflies() {
            fireflies = false;
            return this;
        }

        /// Files (relative to the game's config directory) whose older format should be read once, on a fresh install.
        public Builder migrateFrom(String... fileNames) {
            // Calls add to the list, so repeated calls accumulate files. List.of rejects null
            // names with NullPointerException. Duplicates are removed later, in importLegacy().
            legacyFiles.addAll(List.of(fileNames));
            return this;
        }

        /// Reads an older setting named {@code oldPath} into the entry named {@code newName}.
        public Builder migrateKey(String oldPath, String newName) {
            // A second call with the same oldPath replaces the earlier target name.
            legacyKeys.put(oldPath, newName);
            return this;
        }

        /// Builds the config and registers it.
        public DungeonConfig build() {
            // The spec is bound before its entries are added, and the config is registered only
            // after all of them are in place.
            var config = new DungeonConfig(this);
            if (spec != null) {
                spec.bind(config);
                for (var entry : spec.getEntries()) config.add(entry);
            }
            DungeonConfigs.register(config);
            return config;
        }
    }

    // --- Entries -----------------------------------------------------------------------------------------------

    /// Adds an entry. Synced entries pick up the server's values if some are in force.
    public synchronized <T> ConfigEntry<T> add(ConfigEntry<T> entry) {
        // Names must be unique within a config; a second entry with the same name is refused, not
        // replaced.
        if (entries.containsKey(entry.getName())) {
            throw new IllegalArgumentException("Duplicate config entry " + entry.getName() + " in " + modId);
        }
        // An entry belongs to at most one config at a time. remove() clears the owner, which makes
        // the entry free to be added elsewhere.
        if (entry.owner != null) {
            throw new IllegalArgumentException("Config entry " + entry.getName() + " already belongs to " + entry.owner.modId);
        }
        entry.owner = this;
        entries.put(entry.getName(), entry);
        // Bumping the revision tells observers polling revision() that the entry list has changed.
        revision++;
        // Covers synced entries added after applyServerValues() ran, using the copy kept in
        // serverValues.
        if (entry.isSynced() && serverValues != null) applyServerValue(entry, serverValues);
        // The file may have been read before this entry existed; without picking the value up here, the entry would
        // keep its default and the next save would overwrite what the player had set.
        if (loaded && lastRead != null && !entry.isServerOwned() && lastRead.has(entry.getName())) {
            // A stored value that fails to read is only logged. The entry stays registered and
            // keeps its current value.
            try {
                read(entry, lastRead.get(entry.getName()));
            } catch (Exception e) {
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Failed to load {} in {}: {}", entry.getName(), modId, e.toString());
            }
        }
        return entry;
    }

    /// Removes an entry from the config, returning whether it was registered.
    public synchronized boolean remove(String name) {
        ConfigEntry<?> entry = entries.remove(name);
        if (entry == null) return false;
        // Without this, save() would treat the name as an unknown key and carry its old value
        // along.
        if (lastRead != null) lastRead.remove(name); // so the stored value isn't written back
        // Clearing the owner lets the same entry instance be added to another config later.
        entry.owner = null;
        revision++;
        return true;
    }

    // --- Shorthands for adding entries ----------------------------------------------------------------------------

    /**
    * A checkbox.
    *
    * @param name the identifier the value is stored under; reuse it in {@link #migrateKey} to rescue older settings
    * @param category where the entry appears on the config screen
    * @param defaultValue what a fresh config starts with
    * @param comment the description shown on the config screen
    */
    public ConfigEntry<Boolean> addBoolean(String name, String category, boolean defaultValue, String comment) {
        return add(new ConfigEntry<>(name, comment, category, defaultValue, Boolean.class));
    }

    /**
    * A number between the bounds.
    *
    * @param name the identifier the value is stored under; reuse it in {@link #migrateKey} to rescue older settings
    * @param category where the entry appears on the config screen
    * @param defaultValue what a fresh config starts with
    * @param min the smallest accepted value
    * @param max the largest accepted value
    * @param comment the description shown on the config screen
    */
    public ConfigEntry<Integer> addInt(String name, String category, int defaultValue, int min, int max, String comment) {
        // Like the other shorthands, this goes through add(), so a duplicate name throws. The
        // bounds are handed to the entry, and readValue() later relies on clampedValue() when
        // reading numbers.
        return add(new ConfigEntry<>(name, comment, category, defaultValue, Integer.class, min, max));
    }

    /**
    * A number between the bounds.
    *
    * @param name the identifier the value is stored under; reuse it in {@link #migrateKey} to rescue older settings
    * @param category where the entry appears on the config screen
    * @param defaultValue what a fresh config starts with
    * @param min the smallest accepted value
    * @param max the largest accepted value
    * @param comment the description shown on the config screen
    */
    public ConfigEntry<Long> addLong(String name, String category, long defaultValue, long min, long max, String comment) {
        return add(new ConfigEntry<>(name, comment, category, defaultValue, Long.class, min, max));
    }

    /**
    * A number between the bounds.
    *
    * @param name the identifier the value is stored under; reuse it in {@link #migrateKey} to rescue older settings
    * @param category where the entry appears on the config screen
    * @param defaultValue what a fresh config starts with
    * @param min the smallest accepted value
    * @param max the largest accepted value
    * @param comment the description shown on the config screen
    */
    public ConfigEntry<Double> addDouble(String name, String category, double defaultValue, double min, double max, String comment) {
        return add(new ConfigEntry<>(name, comment, category, defaultValue, Double.class, min, max));
    }

    /**
    * Text.
    */
    public ConfigEntry<String> addString(String name, String category, String defaultValue, String comment) {
        return add(new ConfigEntry<>(name, comment, category, defaultValue, String.class));
    }

    /// Sets the order of the entries. Entries not mentioned keep their relative order behind the listed ones.
    public synchronized void setOrder(Collection<? extends ConfigEntry<?>> order) {
        var rebuilt = new LinkedHashMap<String, ConfigEntry<?>>();
        // Only the registered instance counts, so a different entry object that happens to share a
        // name is skipped. Example: entries a, b, c with order [c, a] give c, a, b. A name listed
        // twice keeps its first position.
        for (var entry : order) if (entries.get(entry.getName()) == entry) rebuilt.put(entry.getName(), entry);
        // putIfAbsent appends the unlisted entries in their existing order without moving the ones
        // already placed.
        for (var entry : entries.values()) rebuilt.putIfAbsent(entry.getName(), entry);
        entries.clear();
        entries.putAll(rebuilt);
        revision++;
    }

    /// Increases whenever the entries or the server values change.
    public int revision() {
        return revision;
    }

    /// A snapshot of the entries, in their display order.
    public synchronized Collection<ConfigEntry<?>> entries() {
        // Returns a copy, so callers can iterate while other threads add or remove entries.
        return Collections.unmodifiableCollection(new ArrayList<>(entries.values()));
    }

    /// The entry with the given name, if registered.
    @Nullable
    public synchronized ConfigEntry<?> entry(String name) {
        return entries.get(name);
    }

    /// The entries' category names, in first-seen order.
    public synchronized List<String> categories() {
        // The set removes repeats and keeps first appearance. Example: entries in categories
        // General, Visual, General give [General, Visual].
        var categories = new LinkedHashSet<String>();
        for (var entry : entries.values()) categories.add(entry.getCategory());
        return new ArrayList<>(categories);
    }

    /// The appearance settings of this config, created on first use; null when the config has none.
    @Nullable
    public synchronized Appearance appearance() {
        // Creating the appearance here means callers see it even before load() has run.
        ensureAppearance();
        return appearance;
    }

    private void ensureAppearance() {
        // Returns early if the appearance exists already, so create runs at most once. It also
        // returns when there is no appearance category, so configs built with noAppearance() never
        // get one.
        if (appearance != null || appearanceCategory == null) return;
        appearance = Appearance.create(this, appearanceCategory,
            defaultBackground, defaultMusic, defaultBlur, defaultDim, defaultFps, defaultVolume);
    }

    // --- Environment ----------------------------------------------------------------------------------------------

    public String modId() { return modId; }

    /// The name shown at the top of the config screen: the one set with {@link Builder#displayName(String)}, otherwise
    /// the mod's name.
    public String displayName() {
        if (displayName != null) return displayName;
        String name = DcPlatform.modName(modId);
        // A missing or blank metadata name falls back to the raw mod id.
        return name == null || name.isBlank() ? modId : name;
    }

    /// The mod's description from its metadata; empty when the mod (or its backend) provides none.
    public String description() {
        String d = backend != null ? backend.description() : DcPlatform.modDescription(modId);
        // Only the description is trimmed; the version, authors and license below are returned as
        // given.
        return d == null ? "" : d.trim();
    }

    /// The mod's version from its metadata; empty when the mod (or its backend) provides none.
    public String version() {
        String v = backend != null ? backend.version() : DcPlatform.modVersion(modId);
        return v == null ? "" : v;
    }

    /// The mod's authors from its metadata; empty when the mod (or its backend) provides none.
    public String authors() {
        String a = backend != null ? backend.authors() : DcPlatform.modAuthors(modId);
        return a == null ? "" : a;
    }

    /// The mod's license from its metadata; empty when the mod (or its backend) provides none.
    public String license() {
        String l = backend != null ? backend.license() : DcPlatform.modLicense(modId);
        return l == null ? "" : l;
    }

    /// Whether this config's panels show firefly particles.
    public boolean fireflies() { return fireflies; }

    /// The config's default color palette.
    public String defaultColors() { return defaultColors; }

    /// This mod's folder inside the game's config directory, created if it doesn't exist yet.
    public synchronized Path directory() {
        // A backend-driven config has no folder of its own and uses DungeonConfig's.
        if (backend != null) return DungeonConfigMod.CONFIG.directory();
        if (directory == null) {
            // The path is cached even when creating the folder fails. The error is logged once and
            // later calls return the same path without trying again.
            directory = DcPlatform.gameDirectory().resolve("config").resolve(modId);
            try {
                Files.createDirectories(directory);
            } catch (IOException e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't create {}", directory, e);
            }
        }
        return directory;
    }

    /// The config file itself.
    public Path file() {
        // For an external config this resolves inside DungeonConfig's own folder, using the
        // default "<id>.json5" name.
        return directory().resolve(fileName);
    }

    public boolean hasSyncedEntries() {
        // Goes through entries(), which takes the lock and copies, so this method itself needs no
        // lock.
        for (var entry : entries()) if (entry.isSynced()) return true;
        return false;
    }

    // --- Loading and saving ----------------------------------------------------------------------------------------

    /// Loads the config: on a fresh install reads the settings from the legacy files, then reads the file and saves
    /// it again. Runs once; later calls reload the values instead.
    public synchronized void load() {
        // A backend-driven config has no file of its own; its settings live wherever its backend keeps them.
        if (backend != null) {
            // An external config is marked loaded, and every call, the first included, simply
            // delegates to the backend's reload.
            loaded = true;
            reload();
            return;
        }
        // Called before the file is read or saved, so the appearance settings exist before any
        // values are loaded into the config.
        ensureAppearance();
        if (loaded) {
            reload();
            return;
        }
        // Set before any reading, so a failure below still counts as loaded, and the next call
        // rereads instead of importing again.
        loaded = true;
        Path path = file();
        try {
            // Collects the legacy files that were actually used. They are marked as migrated only
            // once the save below succeeds, so a failed save lets the import run again next time.
            var imported = new ArrayList<Path>();
            // A fresh install imports what the mod used to keep, and the save below rewrites the config, filling in
            // the defaults for anything the older files didn't know about.
            if (!Files.exists(path) && !legacyFiles.isEmpty()) importLegacy(imported);
            if (Files.exists(path)) {
                // A false result means either the whole file could not be parsed or at least one
                // entry rejected its stored value.
                if (!loadFromFile(path)) {
                    // The file has errors somewhere. Set it aside, then save over it. Unless even the backup fails,
                    // in which case the file is left as it is.
                    Path copy = FileUtil.backupBadFile(path);
                    if (copy == null) {
                        DungeonConfigMod.LOGGER.error("[DungeonConfig] {} has errors and couldn't be backed up, leaving it untouched", path);
                        // Returning here skips the save, so the unreadable file is not overwritten
                        // and no legacy file is marked as migrated.
                        return;
                    }
                    DungeonConfigMod.LOGGER.warn("[DungeonConfig] {} has errors, the original was kept as {}. Settings that couldn't be read are back to defaults.",
                        path, copy.getFileName());
                }
            }
            // The save fills in defaults for entries the file lacked and writes back the unknown
            // keys kept from the last read.
            if (save()) LegacyImport.markMigrated(imported);
        } catch (Exception e) {
            // Any failure during the import, read or save is logged here rather than thrown,
            // leaving the entries at whatever values they held.
            DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't load {}", path, e);
        }
    }

    /// Rereads the values from their backing store.
    public synchronized void reload() {
        if (backend != null) {
            try {
                backend.reload(this);
            } catch (RuntimeException | LinkageError e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] Failed to reload {}", modId, e);
            }
            return;
        }
        Path path = file();
        // A missing file is not an error on reload: nothing is read and nothing is saved, so
        // entries keep their current values.
        if (Files.exists(path) && !loadFromFile(path)) {
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] {} has errors, settings that couldn't be read were left as they were", path);
        }
    }

    /// Adds files (relative to the game's config directory) whose older format should be read once, on a fresh install.
    public synchronized DungeonConfig migrateFrom(String... fileNames) {
        // Only the first load() calls importLegacy(), so files added after that point are never
        // read.
        legacyFiles.addAll(List.of(fileNames));
        return this;
    }

    /// Adds an older setting named {@code oldPath} (see {@link #migrateFrom}) to read into the entry named {@code newName}.
    public synchronized DungeonConfig migrateKey(String oldPath, String newName) {
        legacyKeys.put(oldPath, newName);
        return this;
    }

    private void importLegacy(List<Path> imported) {
        // Absolute and normalized, so the containment check below compares clean paths.
        Path configRoot = DcPlatform.gameDirectory().resolve("config").toAbsolutePath().normalize();
        var files = new ArrayList<Path>();
        for (String name : legacyFiles) {
            Path file = configRoot.resolve(name).normalize();
            // Names that normalize to a path outside the config folder are dropped, for example
            // "../other.json" or an absolute path elsewhere. The contains check drops repeats such
            // as "a.json" and "./a.json", which normalize to the same path.
            if (file.startsWith(configRoot) && !files.contains(file)) files.add(file);
        }
        // When none of the listed files exist as regular files, nothing is imported and the list
        // of imported files stays empty.
        if (files.stream().noneMatch(Files::isRegularFile)) return;
        // Hands over the live entries, the legacy key mappings and read() as the reader, so
        // imported values pass the same type checks and validators as the file does.
        LegacyImport.apply(modId, entries.values(), files, legacyKeys, DungeonConfig::read, imported);
    }

    /// A copy of the value with the given name from the file as last read. Only names with no entry of their own are
    /// returned, so an entry value is never fetched here by accident.
    @Nullable
    public synchronized JsonElement storedValue(String name) {
        // Names that have an entry return null, and so do all names before any successful read.
        if (lastRead == null || entries.containsKey(name)) return null;
        JsonElement value = lastRead.get(name);
        // Returns a deep copy so that changes made by the caller cannot reach lastRead and get
        // saved.
        return value == null ? null : value.deepCopy();
    }

    /// Whether this config has been loaded.
    public boolean isLoaded() {
        return loaded;
    }

    /// Reads the file into the entries. An unreadable file leaves everything as it is; an entry that fails to load
    /// doesn't stop the rest. Both make this return false.
    private boolean loadFromFile(Path path) {
        JsonObject json;
        try {
            // Trailing commas are removed before parsing, since the JSON parser used here rejects
            // them.
            var parsed = JsonParser.parseString(Json5.stripTrailingCommas(Files.readString(path, StandardCharsets.UTF_8)));
            // An empty file, a top-level array or a single bare value all end up in the catch
            // below, so a file that is not an object counts as unreadable.
            if (!parsed.isJsonObject()) throw new JsonParseException("the file is empty or not a JSON object");
            json = parsed.getAsJsonObject();
            // lastRead is only replaced after a successful parse; a failed read keeps the previous
            // copy and its unknown keys.
            lastRead = json;
        } catch (IOException | RuntimeException e) {
            DungeonConfigMod.LOGGER.error("[DungeonConfig] Failed to read {}: {}", path, e.getMessage());
            return false;
        }
        boolean ok = true;
        for (var entry : entries.values()) {
            // Server-owned entries are never taken from the file. Entries whose name is missing
            // keep their current value, which on a first load is the default.
            if (entry.isServerOwned() || !json.has(entry.getName())) continue;
            try {
                read(entry, json.get(entry.getName()));
            } catch (Exception e) {
                ok = false;
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Failed to load {} in {}: {}",
                    entry.getName(), path.getFileName(), e.toString());
            }
        }
        return ok;
    }

    private static void read(ConfigEntry<?> entry, JsonElement value) {
        // Entries that are not stored ignore file and legacy values entirely.
        if (!entry.isStored()) return;
        // Every read goes through ConfigEntry.runQuietly.
        ConfigEntry.runQuietly(() -> readValue(entry, value));
    }

    private static void readValue(ConfigEntry<?> entry, JsonElement value) {
        Class<?> type = entry.getType();
        if (type == Boolean.class) {
            // Accepts JSON booleans and also text reading true or false in any case, so " TRUE "
            // works while "yes" or 1 is refused.
            Boolean b = value.isJsonPrimitive() ? parseBoolean(value.getAsJsonPrimitive()) : null;
            if (b == null) throw new IllegalArgumentException("expected true or false, found " + value);
            accept(entry, b, value);
        } else if (type == Integer.class || type == Long.class || type == Double.class || type == Float.class) {
            Number number = value.isJsonPrimitive() ? parseNumber(value.getAsJsonPrimitive()) : null;
            if (number == null) throw new IllegalArgumentException("expected a number, found " + value);
            // Clamping happens before validation. Example: with bounds 0–10, a stored 15 is
            // clamped through clampedValue() and then accepted without an error.
            accept(entry, entry.clampedValue(number), value);
        } else if (entry.isEnum()) {
            // A non-primitive gives a null candidate, which accept() refuses unless the entry
            // currently holds null.
            accept(entry, value.isJsonPrimitive() ? entry.parseEnum(value.getAsString()) : null, value);
        } else if (entry.isList()) {
            if (!value.isJsonArray()) throw new IllegalArgumentException("expected a list, found " + value);
            // Lists must be JSON arrays; how the elements are parsed is left to parseList().
            accept(entry, entry.parseList(value.getAsJsonArray()), value);
        } else if (type == String.class) {
            if (!value.isJsonPrimitive()) throw new IllegalArgumentException("expected text, found " + value);
            accept(entry, value.getAsString(), value);
        } else {
            // Any other type is deserialized by Gson into the entry's declared type.
            accept(entry, GSON.fromJson(value, type), value);
        }
    }

    /// A rejected value isn't an error if it equals the one the entry already holds.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void accept(ConfigEntry<?> entry, @Nullable Object candidate, JsonElement value) {
        // The candidate is set only if it is non-null and passes the entry's validator. Otherwise,
        // if it equals the current local value (both null included), nothing happens; any other
        // mismatch throws, which loadFromFile() counts as a failure.
        if (candidate != null && entry.testValidator(candidate)) ((ConfigEntry) entry).setValue(candidate);
        else if (!Objects.equals(candidate, entry.getLocalValue())) throw rejected(value);
    }

    @Nullable
    private static Boolean parseBoolean(JsonPrimitive p) {
        if (p.isBoolean()) return p.getAsBoolean();
        // getAsString also turns a numeric primitive into text, so 1 becomes "1" and is refused.
        var text = p.getAsString().trim();
        if (text.equalsIgnoreCase("true")) return true;
        if (text.equalsIgnoreCase("false")) return false;
        return null;
    }

    @Nullable
    private static Number parseNumber(JsonPrimitive p) {
        // A numeric string is parsed with BigDecimal: "42" gives 42, " 1e3 " gives 1000, and "abc"
        // gives null. Non-string values such as true also give null.
        if (p.isNumber()) return p.getAsNumber();
        if (!p.isString()) return null;
        try {
            return new BigDecimal(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static IllegalArgumentException rejected(JsonElement value) {
        // The thrown message shows the raw JSON, so logs show exactly what the file held.
        return new IllegalArgumentException(value + " isn't an accepted value");
    }

    /// Writes the config. Stored entries write their local value; server-owned entries aren't written.
    public synchronized boolean save() {
        // A backend-driven config writes where its settings live; the file writer below doesn't apply.
        if (backend != null) {
            try {
                // The backend decides what counts as success. An exception counts as a failure, so
                // load() would not mark migrations.
                return backend.save(this);
            } catch (RuntimeException | LinkageError e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] Failed to save {}", modId, e);
                return false;
            }
        }
        ensureAppearance();
        var out = new StringBuilder();
        out.append("// ").append(displayName()).append(" configuration\n");
        out.append("// This file uses JSON5 syntax (https://json5.org/)\n");
        out.append("{\n");
        // Server-owned and unstored entries are left out, so they never appear in the file; that
        // matches loadFromFile(), which skips them.
        var list = entries.values().stream().filter(e -> !e.isServerOwned() && e.isStored()).toArray(ConfigEntry<?>[]::new);
        // Values the config doesn't know about are written at the end, so nothing is lost.
        var kept = new ArrayList<Map.Entry<String, JsonElement>>();
        // Keys of the last read that have no entry are carried over. remove() drops a removed
        // entry's key from lastRead so it is not kept here.
        if (lastRead != null) for (var e : lastRead.entrySet()) if (!entries.containsKey(e.getKey())) kept.add(e);
        for (int i = 0; i < list.length; i++) {
            var entry = list[i];
            // Each comment line gets its own "//" prefix. Example: "a\nb" is written as "  // a"
            // followed by "  // b". Carriage returns are dropped, and a null comment is written as
            // "null".
            var comment = String.valueOf(entry.getComment()).replace("\r", "").replace("\n", "\n  // ");
            out.append("  // ").append(comment).append("\n");
            if (entry.isSynced()) out.append("  // Synced: players use the server's value while connected to it\n");
            out.append("  \"").append(entry.getName()).append("\": ");
            var value = entry.getLocalValue();
            // Enums are written by constant name, as a quoted JSON string.
            if (value instanceof Enum<?> e) out.append(GSON.toJson(e.name()));
            else if ((value instanceof Boolean || value instanceof Number) && entry.getType() != String.class) out.append(value);
            else out.append(GSON.toJson(value).replace("\n", "\n  "));
            // A comma follows every value except the very last one in the object. Example: with
            // two entries and no kept keys, the first ends in ",\n\n" and the second in "\n".
            out.append(i < list.length - 1 || !kept.isEmpty() ? ",\n\n" : "\n");
        }
        for (int i = 0; i < kept.size(); i++) {
            var e = kept.get(i);
            // Kept keys are escaped through Gson and written without comments, after every entry.
            out.append("  ").append(GSON.toJson(e.getKey())).append(": ").append(GSON.toJson(e.getValue()).replace("\n", "\n  "));
            out.append(i < kept.size() - 1 ? ",\n\n" : "\n");
        }
        out.append("}\n");
        Path path = file();
        try {
            // Any IOException is logged and turned into false instead of being thrown.
            FileUtil.writeStringAtomically(path, out);
            return true;
        } catch (IOException e) {
            DungeonConfigMod.LOGGER.error("[DungeonConfig] Failed to save {}", path, e);
            return false;
        }
    }

    // --- Change notifications ------------------------------------------------------------------------------------

    /// Runs the listener on every {@link #notifySaved()}.
    public void onSaved(Runnable listener) {
        saveListeners.add(listener);
    }

    /// Notifies the save listeners that the config has changed, then sends the synced values again.
    public void notifySaved() {
        // Listeners run in registration order without the config lock; one that throws is logged
        // and does not stop the rest.
        for (var listener : saveListeners) {
            try {
                listener.run();
            } catch (Exception e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] A save listener of {} failed", modId, e);
            }
        }
        // Push the synced values when local changes happen
        ConfigSync.resend(this);
    }

    /// The values of the synced entries, keyed by name, as sent to players.
    public synchronized JsonObject syncedValues() {
        var json = new JsonObject();
        for (var entry : entries.values()) {
            if (!entry.isSynced()) continue;
            // Synced entries holding null match none of the branches below and are left out of the
            // object.
            Object value = entry.getValue();
            // Primitives and enum names map straight to JSON; lists and any other type are
            // serialized through Gson.
            if (value instanceof Boolean b) json.add(entry.getName(), new JsonPrimitive(b));
            else if (value instanceof Number n) json.add(entry.getName(), new JsonPrimitive(n));
            else if (value instanceof Enum<?> e) json.add(entry.getName(), new JsonPrimitive(e.name()));
            else if (value instanceof List<?> list) json.add(entry.getName(), GSON.toJsonTree(list));
            else if (value instanceof String s) json.add(entry.getName(), new JsonPrimitive(s));
            else if (value != null) json.add(entry.getName(), GSON.toJsonTree(value)); // anything else goes through Gson
        }
        return json;
    }

    /// Applies the server's values to the synced entries, then notifies the server value listeners. This isn't
    /// persisted to disk.
    public synchronized void applyServerValues(JsonObject json) {
        // Stored as a deep copy so that later changes to the caller's object cannot alter the
        // values that add() gives late entries.
        serverValues = json.deepCopy();
        // Iterates a snapshot of the entries, and touches only synced ones.
        for (var entry : List.copyOf(entries.values())) if (entry.isSynced()) applyServerValue(entry, json);
        revision++;
        // Listeners run while this method still holds the config lock.
        fireServerValueListeners();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void applyServerValue(ConfigEntry<?> entry, JsonObject json) {
        // A key the server didn't send gives null, which clears any earlier server value for that
        // entry.
        JsonElement value = json.get(entry.getName());
        Object parsed = null;
        try {
            if (value != null) parsed = parseServerValue(entry, value);
        } catch (RuntimeException e) {
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] Ignoring the server's value for {} in {}: {}",
                    entry.getName(), modId, e.toString());
        }
        ((ConfigEntry) entry).setServerValue(parsed);
        // Server-owned entries take the server's value as their own when no server runs in this game.
        if (entry.isServerOwned() && parsed != null && ConfigSync.server() == null) ((ConfigEntry) entry).setValue(parsed);
    }

    /// Runs the listener whenever the server values are applied or cleared.
    public void onServerValues(Runnable listener) {
        serverValueListeners.add(listener);
    }

    /// Whether a server's values are in force right now.
    public synchronized boolean hasServerValues() {
        return serverValues != null;
    }

    private void fireServerValueListeners() {
        for (var listener : serverValueListeners) {
            try {
                listener.run();
            } catch (Exception e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] A server value listener of {} failed", modId, e);
            }
        }
    }

    /// Adds a filter that edits the values sent to a specific player.
    public void syncFilter(BiConsumer<ServerPlayer, JsonObject> filter) {
        syncFilters.add(filter);
    }

    /// The values for a specific player, applying every filter in registration order. Starts from the plain
    /// {@link #syncedValues()} view.
    public JsonObject syncedValuesFor(ServerPlayer player) {
        // syncedValues() builds a new object on each call, so the filters edit a copy that belongs
        // to this one player.
        var json = syncedValues();
        for (var filter : syncFilters) {
            try {
                // A filter that throws is logged. Edits it made before failing stay, and the later
                // filters still run.
                filter.accept(player, json);
            } catch (Exception e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] A sync filter of {} failed", modId, e);
            }
        }
        return json;
    }

    @Nullable
    private static Object parseServerValue(ConfigEntry<?> entry, JsonElement value) {
        Class<?> type = entry.getType();
        // Stricter than readValue(): there is no clamping and no validator check here. Gson's
        // getAsBoolean reads any text other than "true" as false, and getAsInt on non-numeric text
        // throws NumberFormatException, which applyServerValue() catches.
        if (type == Boolean.class) return value.isJsonPrimitive() ? value.getAsBoolean() : null;
        if (type == Integer.class) return value.isJsonPrimitive() ? value.getAsInt() : null;
        if (type == Long.class) return value.isJsonPrimitive() ? value.getAsLong() : null;
        if (type == Double.class) return value.isJsonPrimitive() ? value.getAsDouble() : null;
        if (entry.isEnum()) return value.isJsonPrimitive() ? entry.parseEnum(value.getAsString()) : null;
        if (entry.isList()) return value.isJsonArray() ? entry.parseList(value.getAsJsonArray()) : null;
        if (type == String.class) return value.isJsonPrimitive() ? value.getAsString() : null;
        // Float and any other unlisted type fall through to Gson.
        return GSON.fromJson(value, type);
    }

    /// Drops the server's values. Listeners hear about it only if there were server values to begin with.
    public synchronized void clearServerValues() {
        boolean had = serverValues != null;
        serverValues = null;
        // Every entry is cleared, whether or not it had a server value.
        for (var entry : entries.values()) entry.setServerValue(null);
        // With nothing in force before, the revision stays the same and listeners are not told.
        if (!had) return;
        revision++;
        fireServerValueListeners();
    }

    @Override
    public String toString() {
        // Only the mod id is shown, so two configs for the same id print alike.
        return "DungeonConfig[" + modId + "]";
    }
}
