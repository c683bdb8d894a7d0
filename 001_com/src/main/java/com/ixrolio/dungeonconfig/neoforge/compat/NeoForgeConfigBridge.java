package com.ixrolio.dungeonconfig.neoforge.compat;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.api.RestartType;
import com.ixrolio.dungeonconfig.client.ExternalConfigs;
import com.ixrolio.dungeonconfig.platform.DcPlatform;
import com.ixrolio.dungeonconfig.util.Names;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the {@link ModConfigSpec} configs of other mods as DungeonConfig
 * settings screens, one screen per mod.
 *
 * <p>When a mod has several files, each file becomes a tab named after its
 * type (Client / Server / Startup / Common), with the file name added when the
 * mod has more than one file of that type. Synced (world) values can't be
 * changed while playing on a server or while the world is open to LAN.</p>
 *
 * <p>Translation follows the loader's own scheme: a level's name is looked up
 * at its spec translation key and a value's at its translation key, with the
 * tooltip at the key plus {@code .tooltip}. When nothing is translated,
 * readable names are derived from the config keys instead.</p>
 */
public final class NeoForgeConfigBridge {

    private NeoForgeConfigBridge() {
    }

    private static final String GENERAL = "General";

    /** What's already bridged, by declaring mod id, with the spec instances its screens came from. */
    private static final Map<String, Bridged> BRIDGED = new HashMap<>();

    /**
     * The external screens to show. This is recomputed on every call, but a
     * mod whose spec instances are all unchanged keeps its screen and just
     * reloads it.
     */
    public static List<ExternalConfigs.Entry> collect() {
        Set<String> ours = new HashSet<>();
        for (DungeonConfig config : DungeonConfigs.all()) {
            ours.add(config.modId());
        }
        Map<String, List<ModConfig>> byMod = new LinkedHashMap<>();
        for (ModConfig.Type type : ModConfig.Type.values()) {
            List<ModConfig> files = new ArrayList<>(ModConfigs.getConfigSet(type));
            files.sort(Comparator.comparing(ModConfig::getFileName));
            // Sorting by file name keeps a mod's tabs in a stable order across calls, since the
            // order of the loader's config sets isn't relied on. Types are visited in enum order,
            // so tabs group by type first.
            for (ModConfig file : files) {
                // Mods that register their own DungeonConfig are skipped so they don't get a
                // second, bridged screen.
                if (file.getSpec() instanceof ModConfigSpec && !ours.contains(file.getModId())) {
                    byMod.computeIfAbsent(file.getModId(), k -> new ArrayList<>()).add(file);
                }
            }
        }
        Map<String, Bridged> current = new HashMap<>();
        List<ExternalConfigs.Entry> out = new ArrayList<>();
        for (var mod : byMod.entrySet()) {
            Bridged bridged = BRIDGED.get(mod.getKey());
            String signature = signature(mod.getValue());
            // The signature changes when a file is added or removed, gets loaded or unloaded, or
            // its spec is replaced. Any of these rebuilds the screen so that the bindings never
            // point at a stale spec instance.
            if (bridged != null && bridged.signature.equals(signature)) {
                // specs (and their value listeners) unchanged: just reload the existing screen
                bridged.config.reload();
            } else {
                try {
                    bridged = new Bridged(mod.getKey(), mod.getValue(), signature);
                } catch (RuntimeException e) {
                    DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't read the NeoForge configs of {}", mod.getKey(), e);
                    // A mod whose configs fail to read is left out of both the result and BRIDGED,
                    // so the next call tries it again from scratch.
                    continue;
                }
            }
            current.put(mod.getKey(), bridged);
            // A mod with nothing to show is still remembered, so an unchanged file set isn't
            // rebuilt every time.
            if (!bridged.config.entries().isEmpty()) {
                out.add(new ExternalConfigs.Entry(bridged.config, null));
            }
        }
        // Replacing the map drops mods whose configs are gone, along with their screens and
        // bindings.
        BRIDGED.clear();
        BRIDGED.putAll(current);
        return out;
    }

    /** Identifies a file set: per file its name, {@code +} or {@code -} for loaded, the spec's identity hash and {@code ;}. */
    private static String signature(List<ModConfig> files) {
        StringBuilder out = new StringBuilder();
        for (ModConfig file : files) {
            ModConfigSpec spec = (ModConfigSpec) file.getSpec();
            // The identity hash tells two spec instances apart even when the file name and loaded
            // state are the same. Example: "client.toml+12345;server.toml-678;".
            out.append(file.getFileName()).append(spec.isLoaded() ? '+' : '-')
                    .append(System.identityHashCode(spec)).append(';');
        }
        return out.toString();
    }

    // ---- translation ----

    /** The translated name for a key, or null when there is none (the readable fallback is used instead). */
    private static @Nullable String translated(@Nullable String key) {
        if (key == null || !Language.getInstance().has(key)) {
            return null;
        }
        return clean(Language.getInstance().getOrDefault(key));
    }

    /** Strips formatting codes and surrounding whitespace; null when nothing is left. */
    private static @Nullable String clean(@Nullable String text) {
        if (text == null) {
            return null;
        }
        text = ChatFormatting.stripFormatting(text);
        if (text == null) {
            return null;
        }
        text = text.trim();
        return text.isEmpty() ? null : text;
    }

    /** The tab name of a file type. NeoForge's own labels ("Common"/"Client"/"Server"/"Startup", translated), else the type's name. */
    private static String typeName(ModConfig.Type type) {
        String key = "neoforge.configuration.uitext." + type.name().toLowerCase(Locale.ROOT);
        String name = translated(key);
        return name != null ? name : Names.humanize(type.name().toLowerCase(Locale.ROOT));
    }

    private static boolean isSynced(ModConfig.Type type) {
        // Names are compared as strings so the check also matches a constant that this loader
        // version may not declare.
        return type.name().equals("SERVER") || type.name().equals("SYNCED");
    }

    /** The message to lock synced tabs with right now, or null when they're editable. */
    private static @Nullable String syncedLock() {
        Minecraft mc = Minecraft.getInstance();
        // LAN counts only for the integrated server. A joined remote server is recognised by
        // having a current server entry, and that entry can also be set in singleplayer, so
        // singleplayer is checked first.
        boolean singleplayer = mc.hasSingleplayerServer() && mc.getSingleplayerServer() != null;
        boolean lan = singleplayer && mc.getSingleplayerServer().isPublished();
        if (lan) {
            // LAN is checked first, so an open-to-LAN world shows the LAN message rather than the
            // online one.
            return Objects.requireNonNullElse(translated("neoforge.configuration.uitext.notlan"),
                    "Can't be changed while the world is open to LAN.");
        }
        if (singleplayer || mc.getCurrentServer() == null) {
            return null;
        }
        return Objects.requireNonNullElse(translated("neoforge.configuration.uitext.notonline"),
                "Can't be changed while playing on a server.");
    }

    /** The text of our own translation key, falling back to English. */
    private static String tr(String key, String fallback) {
        return Component.translatableWithFallback(key, fallback).getString();
    }

    // ---- the bridged screen ----

    private static final class Bridged implements DungeonConfig.Backend {
        final String modId;
        final String signature;
        final DungeonConfig config;

        private final List<Binding> bindings = new ArrayList<>();
        /** Specs that have been edited since their last save. */
        private final Set<ModConfigSpec> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        private final Set<String> names = new HashSet<>();

        Bridged(String modId, List<ModConfig> files, String signature) {
            this.modId = modId;
            this.signature = signature;
            String name = DcPlatform.modName(modId);
            // The "neoforge:" prefix keeps bridged ids apart from the ids of mods that register
            // their own config. The display name falls back to the mod id when the platform gives
            // none or a blank one.
            config = DungeonConfig.external("neoforge:" + modId, name != null && !name.isBlank() ? name : modId, this);

            Map<ModConfig.Type, Integer> perType = new HashMap<>();
            for (ModConfig file : files) {
                perType.merge(file.getType(), 1, Integer::sum);
            }
            for (ModConfig file : files) {
                String tab = null;
                // A single-file mod gets no tab, so its top level becomes the categories instead
                // (see addValue).
                if (files.size() > 1) {
                    // the group name alone when it's the mod's only file of this type, plus the file name otherwise
                    tab = typeName(file.getType());
                    if (perType.get(file.getType()) > 1) {
                        tab += " (" + file.getFileName() + ")";
                    }
                }
                addFile(file, tab);
            }
            config.load();
        }

        private void addFile(ModConfig file, @Nullable String tab) {
            ModConfigSpec spec = (ModConfigSpec) file.getSpec();
            // An unloaded spec has no values to walk, so the file shows one note instead. A synced
            // file is normally unloaded until a world is open.
            if (!spec.isLoaded()) {
                String text = isSynced(file.getType())
                        ? tr("dungeonconfig.neoforge.notloaded.synced",
                        "These settings belong to the world. Open a singleplayer world to change them.")
                        : tr("dungeonconfig.neoforge.notloaded", "These settings aren't loaded yet.");
                // unique() keeps the note name distinct, even when two files of the mod have the
                // same name.
                config.add(ConfigEntry.note(unique(file.getFileName() + ":notloaded"), text,
                        tab != null ? tab : typeName(file.getType())).withLabel(file.getFileName()));
                return;
            }
            walk(file, spec, spec.getValues(), new ArrayList<>(), tab);
        }

        private void walk(ModConfig file, ModConfigSpec spec, UnmodifiableConfig level, List<String> path, @Nullable String tab) {
            for (var e : level.valueMap().entrySet()) {
                List<String> here = new ArrayList<>(path);
                here.add(e.getKey());
                // Nodes that are neither a value nor a sub-level are ignored. One value that fails
                // is logged and skipped, so the rest of the file still shows.
                if (e.getValue() instanceof ModConfigSpec.ConfigValue<?> value) {
                    try {
                        addValue(file, spec, value, here, tab);
                    } catch (RuntimeException ex) {
                        DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't show NeoForge option {} of {}: {}",
                                String.join(".", here), modId, ex.toString());
                    }
                } else if (e.getValue() instanceof UnmodifiableConfig sub) {
                    walk(file, spec, sub, here, tab);
                }
            }
        }

        /** A spec level's display name: its declared translation key, else the usual {@code <modid>.configuration.<level>} key when that's translated, else readable. */
        private String sectionName(ModConfigSpec spec, List<String> path) {
            String key = spec.getLevelTranslationKey(path);
            // With no declared key, only the last path element is used, so two levels with the
            // same name in different places share a translation.
            String name = translated(key != null ? key : modId + ".configuration." + path.get(path.size() - 1));
            return name != null ? name : Names.humanize(path.get(path.size() - 1));
        }

        private String sections(ModConfigSpec spec, List<String> path, int from) {
            List<String> names = new ArrayList<>();
            for (int i = from; i < path.size(); i++) {
                // Each level is named by its full path prefix, so declared level keys, which are
                // looked up per path, still apply.
                names.add(sectionName(spec, path.subList(0, i + 1)));
            }
            return String.join(" / ", names);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void addValue(ModConfig file, ModConfigSpec spec, ModConfigSpec.ConfigValue<?> value,
                              List<String> path, @Nullable String tab) {
            ModConfigSpec.ValueSpec vs = value.getSpec();
            // the top level becomes the category, the rest nest as ordered sections
            List<String> parents = path.subList(0, path.size() - 1);
            String category;
            String section;
            if (tab == null) {
                // a single-file mod: the top level stays the category
                category = parents.isEmpty() ? GENERAL : sectionName(spec, parents.subList(0, 1));
                section = parents.size() > 1 ? sections(spec, parents, 1) : null;
            } else {
                // the file's tab is the category, so every level becomes part of the section header
                category = tab;
                section = parents.isEmpty() ? null : sections(spec, parents, 0);
            }
            String last = path.get(path.size() - 1);
            // The tooltip key is derived from the label key, whether that label key is declared or
            // the default one.
            String labelKey = vs.getTranslationKey() != null ? vs.getTranslationKey() : modId + ".configuration." + last;
            String label = translated(labelKey);
            String comment = translated(labelKey + ".tooltip");
            if (comment == null) {
                comment = clean(vs.getComment()); // untranslated mods carry their text in the comment
            }
            // The name is file name plus dotted path, for example "common.toml:general.range". It
            // is made unique in case dotted keys collide with nested ones.
            String name = unique(file.getFileName() + ":" + String.join(".", path));
            String description = comment == null ? "" : comment;
            Object def = value.getDefault();

            // read/write adapt between the entry's value and the spec's value
            Function<Object, Object> read = v -> v;
            Function<Object, Object> write = v -> v;
            ConfigEntry entry;
            if (vs instanceof ModConfigSpec.ListValueSpec listSpec) {
                // editable, bounded by the declared size range, element-validated; the element type
                // comes from the default's and the current contents
                List<Object> defaults = def instanceof List<?> l ? new ArrayList<>(l) : new ArrayList<>();
                Class<?> element = elementType(defaults, value.getRaw());
                if (element == null) {
                    entry = unsupported(name, description, category, value);
                } else {
                    entry = new ConfigEntry<>(name, description, category, defaults, List.class)
                            .withElementType(element)
                            .withElementValidator(listSpec::testElement)
                            .withValidator(vs::test);
                    ModConfigSpec.Range<Integer> size = listSpec.getSizeRange();
                    if (size != null && size.getMin() > 0) {
                        entry.withMinEntries(size.getMin());
                    }
                    if (size != null && size.getMax() < Integer.MAX_VALUE) {
                        entry.withMaxEntries(size.getMax());
                    }
                    // Reading a non-list raw value returns null, and pull skips null, so the entry
                    // keeps its previous value.
                    read = v -> v instanceof List<?> items ? new ArrayList<>(items) : null;
                    write = v -> new ArrayList<Object>((List<?>) v);
                }
            } else if (def instanceof Boolean b) {
                entry = new ConfigEntry<>(name, description, category, b, Boolean.class);
            } else if (def instanceof Integer || def instanceof Long || def instanceof Double) {
                entry = number(name, description, category, (Number) def, vs);
            } else if (def instanceof Enum<?> e) {
                // The spec's declared class is preferred. getDeclaringClass handles constants that
                // have their own bodies, whose getClass is an anonymous subclass.
                Class<? extends Enum<?>> type = vs.getClazz() != null && vs.getClazz().isEnum()
                        ? (Class<? extends Enum<?>>) vs.getClazz() : (Class<? extends Enum<?>>) e.getDeclaringClass();
                List<Object> choices = new ArrayList<>();
                for (Enum<?> constant : type.getEnumConstants()) {
                    // Only constants that the spec accepts are offered, so a restricted enum value
                    // can't be chosen.
                    if (vs.test(constant)) {
                        choices.add(constant);
                    }
                }
                entry = new ConfigEntry<>(name, description, category, (Enum) e, (Class<Enum>) (Class<?>) type).withChoices((List) choices);
                for (Object choice : choices) {
                    if (choice instanceof TranslatableEnum t) {
                        entry.withValueName(choice, t.getTranslatedName().getString());
                    }
                }
            } else if (def instanceof String s) {
                entry = new ConfigEntry<>(name, description, category, s, String.class).withValidator(vs::test);
            } else {
                entry = unsupported(name, description, category, value);
            }

            entry.withLabel(label != null ? label : Names.humanize(last));
            if (section != null && !section.isEmpty()) {
                entry.withSection(section);
            }
            RestartType restart = switch (vs.restartType()) {
                case WORLD -> RestartType.WORLD;
                case GAME -> RestartType.GAME;
                default -> RestartType.NONE;
            };
            // a Startup-file value always needs a game restart, whatever its spec says
            if (file.getType().name().equals("STARTUP")) {
                restart = RestartType.GAME;
            }
            if (restart != RestartType.NONE) {
                entry.withRestart(restart);
            }
            if (isSynced(file.getType())) {
                // The lock is checked each time it's asked, so joining or leaving a server, or
                // opening to LAN, changes it without a rebuild.
                entry.enabledWhen(() -> syncedLock() == null,
                        tr("dungeonconfig.neoforge.synced_locked",
                                "World settings can't be changed while playing on a server or while the world is open to LAN."));
            }
            config.add(entry);
            // Notes (unsupported values) aren't stored, so they get no binding and never write
            // back.
            if (entry.isStored()) {
                ModConfigSpec.ConfigValue<Object> raw = (ModConfigSpec.ConfigValue<Object>) value;
                Binding binding = new Binding(spec, raw, entry, read, write);
                bindings.add(binding);
                // Every local edit goes straight into the spec value. Saving to disk waits for
                // save().
                entry.onLocalChange(v -> binding.push());
            }
        }

        private ConfigEntry<String> unsupported(String name, String description, String category, ModConfigSpec.ConfigValue<?> value) {
            String text = tr("dungeonconfig.neoforge.unsupported",
                    "Edit this one in the config file. Current value: %s").replace("%s", String.valueOf(value.getRaw()));
            return ConfigEntry.note(name, description.isEmpty() ? text : description + "\n" + text, category);
        }

        /** A boxed number entry, with a slider when the spec declared a usable range. */
        private ConfigEntry<?> number(String name, String description, String category, Number def, ModConfigSpec.ValueSpec vs) {
            ModConfigSpec.Range<?> range = vs.getRange();
            Number min = range != null && range.getMin() instanceof Number n ? n : null;
            Number max = range != null && range.getMax() instanceof Number maxNum ? maxNum : null;
            // a slider needs a finite range; whole numbers only get one up to 100,000 wide
            boolean slider = min != null && max != null && max.doubleValue() > min.doubleValue()
                    && Double.isFinite(min.doubleValue()) && Double.isFinite(max.doubleValue())
                    && (def instanceof Double || max.doubleValue() - min.doubleValue() <= 100_000);
            // A range exactly 1,000,000 wide still gets a slider.
            if (def instanceof Double && slider && max.doubleValue() - min.doubleValue() > 1_000_000) {
                slider = false; // too wide for a useful double slider
            }
            ConfigEntry<?> entry;
            if (def instanceof Integer i) {
                entry = slider
                        ? new ConfigEntry<>(name, description, category, i, Integer.class, min.intValue(), max.intValue())
                        : new ConfigEntry<>(name, description, category, i, Integer.class);
            } else if (def instanceof Long l) {
                entry = slider
                        ? new ConfigEntry<>(name, description, category, l, Long.class, min.longValue(), max.longValue())
                        : new ConfigEntry<>(name, description, category, l, Long.class);
            } else {
                double d = def.doubleValue();
                entry = slider
                        ? new ConfigEntry<>(name, description, category, d, Double.class, min.doubleValue(), max.doubleValue())
                                .withStep(niceStep(max.doubleValue() - min.doubleValue()))
                        : new ConfigEntry<>(name, description, category, d, Double.class);
            }
            entry.withValidator(vs::test);
            return entry;
        }

        private static double niceStep(double range) {
            if (!(range > 0) || Double.isInfinite(range)) {
                return 0.1;
            }
            // Roughly a hundredth of the range, rounded down to a power of ten. Example: range 5
            // gives 0.05, which is floored to 0.01; range 250 gives 2.5, which is floored to 1.
            return Math.pow(10, Math.floor(Math.log10(range / 100)));
        }

        /**
         * The list's element type, from the first non-null element of the default and then the current
         * contents; null for an element type that isn't supported, String when there's nothing to go by.
         */
        private static @Nullable Class<?> elementType(List<?> defaults, @Nullable Object current) {
            // The default comes first, so its element type wins over the current contents. Null
            // elements are passed over.
            List<Object> samples = new ArrayList<>(defaults);
            if (current instanceof List<?> l) {
                samples.addAll(l);
            }
            for (Object item : samples) {
                if (item instanceof String) {
                    return String.class;
                }
                if (item instanceof Integer) {
                    return Integer.class;
                }
                if (item instanceof Long) {
                    return Long.class;
                }
                if (item instanceof Double) {
                    return Double.class;
                }
                if (item instanceof Boolean) {
                    return Boolean.class;
                }
                if (item != null) {
                    return null; // none of the supported value types
                }
            }
            return String.class; // nothing to go by: edit as text
        }

        private String unique(String base) {
            String name = base;
            int i = 2;
            // Duplicates get suffixes "#2", "#3" and so on, in the order they are added.
            while (!names.add(name)) {
                name = base + "#" + i;
                i++;
            }
            return name;
        }

        // ---- DungeonConfig.Backend ----

        /** Refreshes each entry from its spec value. */
        @Override
        public void reload(DungeonConfig config) {
            for (Binding binding : bindings) {
                binding.pull();
            }
        }

        /** Saves the specs edited since their last save; false when one of them failed. */
        @Override
        public boolean save(DungeonConfig config) {
            boolean ok = true;
            // A copy is iterated because successful saves remove the spec from the set. A spec
            // that is no longer loaded is dropped from the set without saving.
            for (ModConfigSpec spec : List.copyOf(changed)) {
                try {
                    if (spec.isLoaded()) {
                        spec.save();
                    }
                    // A spec whose save failed stays in the set, so the next save tries it again.
                    changed.remove(spec);
                } catch (RuntimeException e) {
                    ok = false;
                    DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't save a NeoForge config of {}", modId, e);
                }
            }
            return ok;
        }

        // ---- the mod card ----

        @Override public String description() { return Objects.requireNonNullElse(DcPlatform.modDescription(modId), ""); }
        @Override public String version() { return Objects.requireNonNullElse(DcPlatform.modVersion(modId), ""); }
        @Override public String authors() { return Objects.requireNonNullElse(DcPlatform.modAuthors(modId), ""); }
        @Override public String license() { return Objects.requireNonNullElse(DcPlatform.modLicense(modId), ""); }
        @Override public String iconModId() { return modId; }

        /** Keeps one entry and its {@link ModConfigSpec.ConfigValue} in sync. */
        private final class Binding {
            final ModConfigSpec spec; // the spec instance the value came from
            final ModConfigSpec.ConfigValue<Object> value;
            final ConfigEntry<?> entry;
            final Function<Object, Object> read;
            final Function<Object, Object> write;
            private boolean pushing;

            Binding(ModConfigSpec spec, ModConfigSpec.ConfigValue<Object> value, ConfigEntry<?> entry,
                    Function<Object, Object> read, Function<Object, Object> write) {
                this.spec = spec;
                this.value = value;
                this.entry = entry;
                this.read = read;
                this.write = write;
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            void pull() {
                if (!spec.isLoaded()) {
                    return;
                }
                try {
                    Object current = read.apply(value.getRaw());
                    // setLocalValueQuietly is expected not to fire onLocalChange, which keeps pull
                    // from triggering push.
                    if (current != null) {
                        ((ConfigEntry) entry).setLocalValueQuietly(current);
                    }
                } catch (RuntimeException e) {
                    DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't read NeoForge option {} of {}: {}",
                            String.join(".", value.getPath()), modId, e.toString());
                }
            }

            void push() {
                // The pushing flag stops re-entry when pull, run in finally, updates the entry and
                // the update comes back as a local change.
                if (pushing || !spec.isLoaded()) {
                    return;
                }
                pushing = true;
                try {
                    Object local = entry.getLocalValue();
                    // Values equal to the spec's current one aren't set, so the spec isn't marked
                    // changed and isn't needlessly saved.
                    if (local != null && !Objects.equals(local, read.apply(value.getRaw()))) {
                        value.set(write.apply(local));
                        changed.add(spec);
                    }
                } catch (RuntimeException e) {
                    DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't change NeoForge option {} of {}",
                            String.join(".", value.getPath()), modId, e);
                } finally {
                    // Pulling afterwards shows the value the spec actually holds, even when set
                    // threw.
                    pull(); // the spec may have rejected or coerced the value
                    pushing = false;
                }
            }
        }
    }
}
