package com.ixrolio.dungeonconfig.fabric.compat.oneconfig;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.api.KeyCombo;
import com.ixrolio.dungeonconfig.client.ExternalConfigs;
import com.ixrolio.dungeonconfig.platform.DcPlatform;
import com.terraformersmc.modmenu.ModMenu;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.polyfrost.compose.render.PolyColor;
import org.polyfrost.oneconfig.api.config.v1.ConfigManager;
import org.polyfrost.oneconfig.api.config.v1.Node;
import org.polyfrost.oneconfig.api.config.v1.Property;
import org.polyfrost.oneconfig.api.config.v1.Tree;
import org.polyfrost.oneconfig.api.ui.v1.OneConfigUI;
import org.polyfrost.oneconfig.api.ui.v1.keybind.KeybindManager;
import org.polyfrost.oneconfig.api.ui.v1.keybind.OneConfigKeybind;
import org.polyfrost.oneconfig.internal.ui.api.ConfigRegistry;
import org.polyfrost.oneconfig.internal.ui.api.ConfigSource;
import org.polyfrost.oneconfig.internal.ui.api.TreeConfigData;
import org.polyfrost.oneconfig.internal.ui.navigation.graph.ModConfigRoute;

/**
 * Shows OneConfig configs in the DungeonConfig menu: each config tree is translated into {@link DungeonConfig} entries
 * bound to the tree's properties.
 */
final class OneConfigBridge {

    /** Config ids of OneConfig itself and of libraries, which aren't listed. */
    private static final Set<String> HIDDEN_IDS = Set.of(
            "oneconfig.json", "themes.json", "oneconfig.builtin",
            "minecraft", "resourcefulconfig",
            "modmenu",
            "badoptimizations", "respackopts",
            "midnightlib", "walksylib", "ukulib", "meowdding-lib",
            "meowdding-lib/config",
            "architectury", "fzzy_config", "tcdcommons",
            "modernconfig", "collective", "cloth-config",
            "compose-bundle", "trender",
            "libjf-config-core-v2", "libjf-config-network-v0", "libjf-web-v1", "libjf-translate-v1"
    );
    /** Titles (lowercase) of library configs that aren't listed. */
    private static final Set<String> HIDDEN_TITLES = Set.of(
            "trender", "libjf config", "libjf config: network", "libjf web", "libjf translate");

    private static final String GENERAL = "General";

    /** Bridged configs, kept between collections so an unchanged tree is only refreshed, not rebuilt. */
    private static final Map<Tree, Bridged> BRIDGED = new IdentityHashMap<>();

    /** Set once OneConfig's registry couldn't be read; the config manager is used for the rest of the run. */
    private static boolean registryUnavailable;

    private OneConfigBridge() {
    }

    /** Collects the OneConfig configs of mods that don't use DungeonConfig themselves. */
    static List<ExternalConfigs.Entry> collect() {
        Set<String> ownMods = new HashSet<>();
        for (var config : DungeonConfigs.all()) {
            ownMods.add(config.modId());
        }

        Map<Tree, Bridged> current = new IdentityHashMap<>();
        Set<String> seen = new HashSet<>();
        List<ExternalConfigs.Entry> out = new ArrayList<>();
        for (Tree tree : trees()) {
            String id = tree.getID();
            if (id == null || !seen.add(id)) continue;
            String owner = ownerModId(tree);
            if (owner != null && ownMods.contains(owner)) continue; // already ours
            if (Boolean.TRUE.equals(tree.getMetadata("ui_placeholder"))) {
                // Only a screen of its own: an entry that opens the mod's own settings.
                var entry = ownScreenEntry(tree, owner);
                if (entry != null) out.add(entry);
                continue;
            }

            // A tree whose structure changed since it was bridged is bridged again.
            Bridged bridged = BRIDGED.get(tree);
            if (bridged == null || bridged.isStale()) {
                try {
                    bridged = new Bridged(tree, owner);
                } catch (RuntimeException | LinkageError e) {
                    DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't read the OneConfig config {}", id, e);
                    continue;
                }
            } else {
                bridged.config.reload(); // refresh the values without rebuilding the entries
            }
            current.put(tree, bridged); // only trees still present stay bridged
            // Configs without any entries aren't listed.
            if (!bridged.config.entries().isEmpty()) {
                out.add(new ExternalConfigs.Entry(bridged.config, null));
            }
        }
        BRIDGED.clear();
        BRIDGED.putAll(current);
        return out;
    }

    /** Every config OneConfig shows as a mod card. */
    private static List<Tree> trees() {
        if (!registryUnavailable) {
            try {
                ConfigRegistry registry = ConfigRegistry.INSTANCE;
                registry.loadFrom(ConfigManager.active(), ConfigSource.OC);
                Collection<?> configs = (Collection<?>) ConfigRegistry.class.getMethod("getConfigs").invoke(registry);
                List<Tree> out = new ArrayList<>();
                for (Object data : new ArrayList<>(configs)) {
                    if (data instanceof TreeConfigData tree && registry.shouldShowModCard(tree)) {
                        out.add(tree.getTree());
                    }
                }
                return out;
            } catch (Throwable t) {
                registryUnavailable = true; // use the config manager from now on
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't read OneConfig's mod list, reading its config manager instead", t);
            }
        }

        List<Tree> out = new ArrayList<>();
        for (Tree tree : ConfigManager.active().trees()) {
            String id = tree.getID();
            if (id == null || tree.getTitle() == null || tree.getMetadata("hidden") != null) continue;
            String lower = id.toLowerCase(Locale.ROOT);
            String title = plain(tree.getTitle());
            if (HIDDEN_IDS.contains(lower) || HIDDEN_IDS.contains(lower.endsWith(".json") ? lower.substring(0, lower.length() - 5) : lower)) continue;
            if (title != null && HIDDEN_TITLES.contains(title.toLowerCase(Locale.ROOT))) continue;
            out.add(tree);
        }
        return out;
    }

    /** Mod that a tree belongs to, resolved by id or title, or {@code null} for standalone configs. */
    @Nullable
    static String ownerModId(Tree tree) {
        String id = tree.getID();
        if (id == null) return null;
        FabricLoader loader = FabricLoader.getInstance();

        // Candidate mod ids: the whole id, the part before the first '/', the part before the last '.'.
        List<String> candidates = new ArrayList<>();
        candidates.add(id);
        int slash = id.indexOf('/');
        if (slash > 0) candidates.add(id.substring(0, slash));
        int dot = id.lastIndexOf('.');
        if (dot > 0) candidates.add(id.substring(0, dot));
        for (String candidate : candidates) {
            if (loader.isModLoaded(candidate)) return candidate;
        }

        // Otherwise the card title is matched against the mod names.
        String title = plain(tree.getMetadata("mod_card_title") != null
                ? tree.getMetadata("mod_card_title") : tree.getTitle());
        if (title != null) {
            for (ModContainer mod : loader.getAllMods()) {
                if (mod.getMetadata().getName().equalsIgnoreCase(title)) return mod.getMetadata().getId();
            }
        }
        return null;
    }

    /**
     * A screen-only OneConfig card as an entry that opens the mod's config screen through Mod Menu, or {@code null}
     * when Mod Menu has no screen for the owner.
     */
    @Nullable
    private static ExternalConfigs.Entry ownScreenEntry(Tree tree, @Nullable String owner) {
        if (owner == null || !FabricLoader.getInstance().isModLoaded("modmenu")
                || !ModMenuScreens.has(owner)) return null;
        var config = DungeonConfig.external("oneconfig:" + tree.getID(), displayName(tree), new Info(tree, owner));
        return new ExternalConfigs.Entry(config, parent -> ModMenuScreens.open(owner, parent));
    }

    /** Card name: the card title first, then the tree's title, then its id. */
    static String displayName(Tree tree) {
        String name = plain(tree.getMetadata("mod_card_title"));
        if (name == null) name = translated(tree, "titleKey", tree.getTitle());
        return name != null ? name : Objects.requireNonNull(tree.getID());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Text: OneConfig hands out plain strings, translation keys and chat components; everything is read as plain text here.
    // ---------------------------------------------------------------------------------------------------------------

    /** Plain text of a value, or {@code null} when there is none. */
    @Nullable
    static String plain(@Nullable Object value) {
        if (value == null) return null;
        String text = value instanceof Component component ? component.getString() : value.toString();
        // Bare translation keys are resolved.
        if (!text.isEmpty() && text.indexOf(' ') < 0 && Language.getInstance().has(text)) {
            text = Language.getInstance().getOrDefault(text);
        }
        // Formatting codes are stripped.
        text = ChatFormatting.stripFormatting(text);
        if (text == null) return null;
        text = text.trim();
        return text.isEmpty() ? null : text;
    }

    /** The translation of the key in the given metadata when it names one, else the fallback as plain text. */
    @Nullable
    static String translated(Node node, String keyMetadata, @Nullable Object fallback) {
        Object key = node.getMetadata(keyMetadata);
        if (key instanceof String k && Language.getInstance().has(k)) {
            return plain(Language.getInstance().getOrDefault(k));
        }
        return plain(fallback);
    }

    /** A node's displayed title: its {@code titleKey} translation, else the title field, else its id. */
    static String title(Node node) {
        String title = translated(node, "titleKey", node.getTitle());
        return title != null ? title : Objects.requireNonNullElse(node.getID(), "");
    }

    /** A node's tooltip: its {@code descriptionKey} translation, else the description field, plainly. */
    static String descriptionOf(Node node) {
        String text = translated(node, "descriptionKey", node.description);
        return text == null ? "" : text;
    }

    /** A node's group for {@code category}/{@code subcategory}, else the general default. */
    static String group(Node node, String key) {
        String name = translated(node, key + "Key", node.getMetadata(key));
        return name != null ? name : GENERAL;
    }

    /** A text of our own, translated, with an English fallback. */
    static String tr(String key, String fallback) {
        return Component.translatableWithFallback(key, fallback).getString();
    }

    /** Mod Menu's config screens; any failure counts as no screen. */
    private static final class ModMenuScreens {
        static boolean has(String modId) {
            try {
                return ModMenu.hasConfigScreen(modId);
            } catch (Throwable t) {
                return false;
            }
        }

        @Nullable
        static Screen open(String modId, Screen parent) {
            return ModMenu.getConfigScreen(modId, parent);
        }
    }

    /** What a config card knows about its mod; shared by the bridged and the screen-only variant. */
    private static class Info implements DungeonConfig.Backend {
        final Tree tree;
        @Nullable final String owner;

        Info(Tree tree, @Nullable String owner) {
            this.tree = tree;
            this.owner = owner;
        }

        @Override public void reload(DungeonConfig config) {}
        @Override public boolean save(DungeonConfig config) { return true; }

        /** The tree's own card metadata, else the owning mod's. */
        private String pick(String metadata, @Nullable String fromMod) {
            String own = plain(tree.getMetadata(metadata));
            if (own != null) return own;
            return fromMod == null ? "" : fromMod;
        }

        @Override
        public String description() {
            String fromMod = owner == null ? null : DcPlatform.modDescription(owner);
            String text = pick("mod_card_description", fromMod);
            // Without any card or mod description, a bridged config falls back to the tree's own description.
            if (text.isEmpty() && !Boolean.TRUE.equals(tree.getMetadata("ui_placeholder"))) text = descriptionOf(tree);
            return text;
        }
        @Override public String version() { return pick("mod_card_version", owner == null ? null : DcPlatform.modVersion(owner)); }
        @Override public String authors() { return pick("mod_card_authors", owner == null ? null : DcPlatform.modAuthors(owner)); }
        @Override public String license() { return owner == null ? "" : Objects.requireNonNullElse(DcPlatform.modLicense(owner), ""); }
        @Override public String iconModId() { return owner == null ? "" : owner; }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // One config: bridging.
    // ---------------------------------------------------------------------------------------------------------------

    /** A bridged config: one {@link DungeonConfig} built from one tree, with the bindings tying its entries to their properties. */
    private static final class Bridged extends Info {
        final DungeonConfig config;
        private final List<Binding> bindings = new ArrayList<>();
        private final Set<String> names = new HashSet<>();
        /** Shape of the tree at bridge time; a tree still matching it is the same config, merely refreshed. */
        private final String structure;

        Bridged(Tree tree, @Nullable String owner) {
            super(tree, owner);
            this.structure = structure(tree);
            this.config = DungeonConfig.external("oneconfig:" + tree.getID(), displayName(tree), this);
            build();
            config.load();
        }

        boolean isStale() {
            return !structure.equals(structure(tree));
        }

        private static String structure(Tree tree) {
            StringBuilder out = new StringBuilder();
            appendStructure(out, tree);
            return out.toString();
        }

        private static void appendStructure(StringBuilder out, Tree tree) {
            out.append('{');
            for (Map.Entry<String, Node> e : tree.map.entrySet()) {
                out.append(e.getKey()).append(':');
                if (e.getValue() instanceof Tree sub) {
                    appendStructure(out, sub);
                } else if (e.getValue() instanceof Property<?> p) {
                    out.append(p.type.getName()).append('/').append(visualizer(p)).append(';');
                }
            }
            out.append('}');
        }

        @Override
        public void reload(DungeonConfig config) {
            for (Binding binding : bindings) binding.pull();
        }

        @Override
        public boolean save(DungeonConfig config) {
            try {
                return ConfigManager.active().save(tree);
            } catch (RuntimeException e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] OneConfig couldn't save {}", tree.getID(), e);
                return false;
            }
        }

        private void build() {
            // Nodes grouped by category, then subcategory, in map order.
            Map<String, Map<String, List<Node>>> groups = new LinkedHashMap<>();
            for (Node node : tree.map.values()) {
                groups.computeIfAbsent(group(node, "category"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(group(node, "subcategory"), k -> new ArrayList<>())
                        .add(node);
            }

            for (var category : groups.entrySet()) {
                Map<String, List<Node>> subs = category.getValue();
                boolean headings = subs.size() > 1 || !subs.containsKey(GENERAL);
                if (subs.size() == 1 && subs.containsKey(category.getKey())) headings = false; // a lone subcategory named like its category

                for (var sub : subs.entrySet()) {
                    String heading = headings ? sub.getKey() : null;
                    boolean afterAccordion = false;
                    for (Node node : sub.getValue()) {
                        if (node instanceof Tree accordion) {
                            if (addAccordion(accordion, category.getKey())) afterAccordion = true;
                            continue;
                        }
                        if (!(node instanceof Property<?> prop)) continue;
                        // Options after an accordion get their subcategory as section, so they don't read as part of the accordion.
                        String section = afterAccordion ? sub.getKey() : heading;
                        if (isMasterToggle(prop)) {
                            addMasterToggle(prop, category.getKey());
                        } else if (renderable(prop)) {
                            addProperty(prop, category.getKey(), section, prop.getID());
                        }
                    }
                }
            }

            if (tree.getMetadata("open_original_screen") instanceof Runnable open && !groups.isEmpty()) {
                var entry = ConfigEntry.action(unique("open_original_screen"),
                        tr("dungeonconfig.oneconfig.original.desc", "Opens the mod's own settings screen."),
                        groups.keySet().iterator().next(),
                        tr("dungeonconfig.oneconfig.original.open", "Open"), open);
                config.add(entry.withLabel(tr("dungeonconfig.oneconfig.original", "Original settings screen")));
            }
        }

        /**
         * Adds an accordion: its first plain boolean becomes the switch named after the accordion, its other shown
         * options follow in a section of that name.
         *
         * @return {@code true} when anything besides the switch was added.
         */
        private boolean addAccordion(Tree accordion, String category) {
            List<Property<?>> props = new ArrayList<>();
            for (Node node : accordion.map.values()) {
                if (node instanceof Property<?> p) props.add(p);
            }
            // The switch: a boolean without a visualizer that isn't a master toggle.
            Property<?> head = null;
            for (Property<?> p : props) {
                if (isBoolean(p.type) && visualizer(p) == null && p.getMetadata("masterToggle") == null) {
                    head = p;
                    break;
                }
            }
            List<Property<?>> body = new ArrayList<>();
            for (Property<?> p : props) {
                if (p == head || !renderable(p)) continue;
                body.add(p);
            }
            if (body.isEmpty() && head == null) return false;

            String section = title(accordion);
            if (head != null) {
                ConfigEntry<?> toggle = bool(head, unique(accordion.getID() + "." + head.getID()), category)
                        .withLabel(section);
                if (toggle.getComment().isEmpty()) toggle.withComment(descriptionOf(accordion));
                finish(toggle, head, section);
            }
            for (Property<?> p : body) addProperty(p, category, section, accordion.getID() + "." + p.getID());
            return !body.isEmpty();
        }

        /** A boolean marked {@code masterToggle} that has no visualizer. */
        private static boolean isMasterToggle(Property<?> p) {
            return p.getMetadata("masterToggle") != null
                    && visualizer(p) == null && isBoolean(p.type);
        }

        private void addMasterToggle(Property<?> p, String category) {
            ConfigEntry<?> entry = bool(p, unique(p.getID()), category);
            // An untitled master toggle is labelled "Enabled".
            if (p.getTitle() == null) entry.withLabel(tr("dungeonconfig.oneconfig.enabled", "Enabled"));
            finish(entry, p, null);
        }

        /** A property is shown when it has a visualizer and isn't hidden. */
        private static boolean renderable(Property<?> p) {
            return p.getMetadata("hidden") == null && p.getMetadata("visualizer") != null;
        }

        @Nullable
        static String visualizer(Property<?> p) {
            Object v = p.getMetadata("visualizer");
            return v instanceof Class<?> c ? c.getSimpleName() : null;
        }

        /**
         * Turns one property into the entry its visualizer and type call for, in section {@code section}; what can't be
         * shown here becomes a button opening it in OneConfig.
         */
        private void addProperty(Property<?> p, String category, @Nullable String section, String path) {
            String name = unique(path);
            ConfigEntry<?> entry = null;
            try {
                entry = switch (Objects.requireNonNullElse(visualizer(p), "")) {
                    case "SwitchVisualizer", "CheckboxVisualizer" -> isBoolean(p.type) ? bool(p, name, category) : null;
                    case "SliderVisualizer" -> number(p, name, category, true);
                    case "NumberVisualizer" -> number(p, name, category, false);
                    case "TextVisualizer" -> text(p, name, category);
                    case "FileVisualizer" -> file(p, name, category);
                    case "DropdownVisualizer", "RadioVisualizer" -> choice(p, name, category);
                    case "ColorVisualizer" -> color(p, name, category);
                    case "KeybindVisualizer" -> keybind(p, name, category);
                    case "ButtonVisualizer" -> button(p, name, category);
                    case "InfoVisualizer" -> info(p, name, category);
                    case "TextListVisualizer" -> textList(p, name, category);
                    case "NumberListVisualizer", "SliderListVisualizer" -> numberList(p, name, category);
                    default -> null;
                };
            } catch (RuntimeException e) {
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't show OneConfig option {} of {} here: {}",
                        p.getID(), tree.getID(), e.toString());
            }
            if (entry == null) entry = openInOneConfig(p, name, category);
            if (entry.getLabel() == null) entry.withLabel(title(p));
            finish(entry, p, section);
        }

        /** The wiring every row shares: section, visibility and enabled state from the property's display, then the entry is added. */
        private void finish(ConfigEntry<?> entry, Property<?> p, @Nullable String section) {
            if (section != null) entry.withSection(section);
            entry.visibleWhen(() -> p.getDisplay() != Property.Display.HIDDEN);
            entry.enabledWhen(() -> p.getDisplay() != Property.Display.DISABLED, null);
            config.add(entry);
        }

        /** A unique entry name for a path: repeats get "#2", "#3", ... appended. */
        private String unique(@Nullable String path) {
            String base = path == null || path.isBlank() ? "option" : path;
            String name = base;
            for (int i = 2; !names.add(name); i++) name = base + "#" + i;
            return name;
        }

        private ConfigEntry<Boolean> bool(Property<?> p, String name, String category) {
            var entry = new ConfigEntry<>(name, descriptionOf(p), category,
                    Boolean.TRUE.equals(defaultOf(p)), Boolean.class);
            bind(p, entry,
                    v -> v instanceof Boolean b ? b : null,
                    v -> setProperty(p, v));
            return entry;
        }

        @Nullable
        private ConfigEntry<?> number(Property<?> p, String name, String category, boolean slider) {
            Num kind = Num.of(p.type, p.get());
            if (kind == null) return null;

            Float min = floatMeta(p, "min");
            Float max = floatMeta(p, "max");
            Float step = floatMeta(p, "step");
            // A slider is only ranged when its bounds make sense; otherwise it is a plain number field.
            boolean ranged = slider && (min == null || max == null || max > min);
            // A missing bound defaults to 0..100.
            double lo = min != null ? min : 0;
            double hi = max != null ? max : 100;
            if (slider && hi <= lo) ranged = false;
            Number def = defaultOf(p) instanceof Number n ? n : 0;

            ConfigEntry<?> entry = switch (kind) {
                case INT -> ranged
                        ? new ConfigEntry<>(name, descriptionOf(p), category, def.intValue(), Integer.class,
                                (int) Math.ceil(lo), (int) Math.floor(hi))
                                .withStep(Math.max(1, step == null ? 1 : Math.round(step)))
                        : new ConfigEntry<>(name, descriptionOf(p), category, def.intValue(), Integer.class);
                case LONG -> ranged
                        ? new ConfigEntry<>(name, descriptionOf(p), category, def.longValue(), Long.class,
                                (long) Math.ceil(lo), (long) Math.floor(hi))
                                .withStep(Math.max(1, step == null ? 1 : Math.round(step)))
                        : new ConfigEntry<>(name, descriptionOf(p), category, def.longValue(), Long.class);
                case DOUBLE -> ranged
                        ? new ConfigEntry<>(name, descriptionOf(p), category, round(def.doubleValue()), Double.class,
                                round(lo), round(hi))
                                // a declared step is rounded to drop float noise, else one is derived from the range
                                .withStep(step != null && step > 0 ? round(step) : niceStep(hi - lo))
                        : new ConfigEntry<>(name, descriptionOf(p), category, round(def.doubleValue()), Double.class);
            };
            if (!ranged && (min != null || max != null)) {
                // Bounds not enforced by a slider are checked on edit.
                double floor = min != null ? min : Double.NEGATIVE_INFINITY;
                double ceiling = max != null ? max : Double.POSITIVE_INFINITY;
                entry.withValidator(v -> v instanceof Number num
                        && num.doubleValue() >= floor && num.doubleValue() <= ceiling);
            }
            // A unit starting with a letter gets a separating space.
            String unit = translated(p, "unitKey", p.getMetadata("unit"));
            if (unit != null) entry.withUnit(Character.isLetter(unit.charAt(0)) ? " " + unit : unit);
            bind(p, entry,
                    v -> v instanceof Number num ? kind.read(num) : null,
                    v -> setProperty(p, Num.toType((Number) v, p.type)));
            return entry;
        }

        @Nullable
        private ConfigEntry<String> text(Property<?> p, String name, String category) {
            if (p.type != String.class) return file(p, name, category); // non-string types are tried as paths
            var entry = new ConfigEntry<>(name, descriptionOf(p), category,
                    Objects.toString(defaultOf(p), ""), String.class);

            // A regex and a length cap become the entry's validator; an invalid regex is ignored.
            Predicate<Object> check = null;
            if (p.getMetadata("regex") instanceof String regex && !regex.isEmpty()) {
                try {
                    Pattern pattern = Pattern.compile(regex);
                    check = v -> v instanceof String s && pattern.matcher(s).matches();
                } catch (PatternSyntaxException ignored) {
                }
            }
            if (p.getMetadata("maxLength") instanceof Number max) {
                Predicate<Object> length = v -> v instanceof String s && s.length() <= max.intValue();
                check = check == null ? length : check.and(length);
            }
            if (check != null) entry.withValidator(check);
            bind(p, entry, v -> v == null ? "" : v.toString(), v -> setProperty(p, v));
            return entry;
        }

        /**
         * A path-valued property edited as text and written back as its own type; {@code null} when the type is
         * neither String, File nor Path.
         */
        @Nullable
        private ConfigEntry<String> file(Property<?> p, String name, String category) {
            Class<?> type = p.type;
            if (type != String.class && type != File.class && !Path.class.isAssignableFrom(type)) return null;
            var entry = new ConfigEntry<>(name, descriptionOf(p), category,
                    Objects.toString(defaultOf(p), ""), String.class);
            bind(p, entry, v -> v == null ? "" : v.toString(), v -> {
                String path = (String) v;
                if (type == String.class) return setProperty(p, path);
                if (type == File.class) return setProperty(p, new File(path));
                try {
                    return setProperty(p, Path.of(path));
                } catch (RuntimeException invalid) {
                    return true; // an invalid path counts as rejected
                }
            });
            return entry;
        }

        /**
         * A choice from {@code optionLabels} or {@code options}: backed by an enum, by strings, or by an index into the
         * labels; {@code null} when none of these fits.
         */
        @Nullable
        private ConfigEntry<?> choice(Property<?> p, String name, String category) {
            List<String> labels = optionLabels(p);
            List<Object> optionValues = list(p.getMetadata("optionValues"));

            Class<?> enumClass = p.type.isEnum() ? p.type
                    : p.type.getSuperclass() != null && p.type.getSuperclass().isEnum() ? p.type.getSuperclass() : null;
            if (enumClass != null) {
                List<Object> values = !optionValues.isEmpty() ? optionValues : List.of(enumClass.getEnumConstants());
                Object def = defaultOf(p);
                if (!values.contains(def)) def = values.contains(p.get()) ? p.get() : values.get(0);
                ConfigEntry entry = new ConfigEntry(name, descriptionOf(p), category, def, enumClass).withChoices(values);
                for (int i = 0; i < values.size(); i++) {
                    entry.withValueName(values.get(i), i < labels.size() ? labels.get(i) : String.valueOf(values.get(i)));
                }
                bind(p, entry, v -> values.contains(v) ? v : null, v -> setProperty(p, v));
                return entry;
            }
            if (labels.isEmpty()) return null;
            if (p.type == String.class) {
                // The values are the optionValues where given, else the labels themselves.
                List<String> values = new ArrayList<>();
                for (int i = 0; i < labels.size(); i++) {
                    values.add(i < optionValues.size() ? String.valueOf(optionValues.get(i)) : labels.get(i));
                }
                String def = defaultOf(p) instanceof String s && values.contains(s) ? s : values.get(0);
                var entry = new ConfigEntry<>(name, descriptionOf(p), category, def, String.class).withChoices(values);
                for (int i = 0; i < values.size(); i++) entry.withValueName(values.get(i), labels.get(i));
                bind(p, entry, v -> v instanceof String candidate && values.contains(candidate) ? candidate : null, v -> setProperty(p, v));
                return entry;
            }
            if (Num.of(p.type, p.get()) == null) return null;

            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) indices.add(i);
            int def = defaultOf(p) instanceof Number n ? Math.max(0, Math.min(labels.size() - 1, n.intValue())) : 0;
            var entry = new ConfigEntry<>(name, descriptionOf(p), category, def, Integer.class).withChoices(indices);
            for (int i = 0; i < labels.size(); i++) entry.withValueName(i, labels.get(i));
            bind(p, entry,
                    v -> v instanceof Number num && num.intValue() >= 0 && num.intValue() < labels.size() ? num.intValue() : null,
                    v -> setProperty(p, Num.toType((Number) v, p.type)));
            return entry;
        }

        /** A {@code PolyColor}, an AWT {@code Color} or a packed int, all edited as one ARGB int entry. */
        @Nullable
        private ConfigEntry<Integer> color(Property<?> p, String name, String category) {
            Function<Object, Integer> read = v -> v instanceof PolyColor c ? Integer.valueOf(c.getRawArgb())
                    : v instanceof Color awtColor ? Integer.valueOf(awtColor.getRGB())
                    : v instanceof Number n ? Integer.valueOf(n.intValue()) : null;
            Object current = p.get();
            Integer now = read.apply(current);
            if (now == null) return null;
            boolean alpha = !Boolean.TRUE.equals(p.getMetadata("noAlpha"));

            Integer def = read.apply(defaultOf(p));
            var entry = new ConfigEntry<>(name, descriptionOf(p), category, def != null ? def : now, Integer.class).withColor(alpha);
            bind(p, entry, read, v -> {
                int argb = (Integer) v;
                Object old = p.get();
                if (old instanceof PolyColor c) {
                    return setProperty(p, new PolyColor(argb, c.getChroma(), c.getChromaSpeed()));
                }
                if (old instanceof Color) {
                    return setProperty(p, new Color(argb, true));
                }
                return setProperty(p, Num.toType(argb, p.type));
            });
            return entry;
        }

        /** OneConfig's own keybind, edited as a {@link KeyCombo}. */
        @Nullable
        private ConfigEntry<KeyCombo> keybind(Property<?> p, String name, String category) {
            if (!(p.get() instanceof OneConfigKeybind)) return null;
            Function<Object, KeyCombo> read = v -> v instanceof OneConfigKeybind k
                    ? KeyCombo.of(k.getKeyCodes(), k.getMouseBtns(), k.getMods()) : null;

            KeyCombo def = read.apply(defaultOf(p));
            var entry = new ConfigEntry<>(name, descriptionOf(p), category, def != null ? def : KeyCombo.NONE, KeyCombo.class);
            bind(p, entry, read, v -> writeKeybind(p, (KeyCombo) v));
            return entry;
        }

        /**
         * Writes a combo into the keybind: sets a copy, then updates the stored keybind's fields and replaces the old
         * one in the keybind manager.
         *
         * @return {@code true} when the change was rejected.
         */
        private static boolean writeKeybind(Property<?> p, KeyCombo combo) {
            if (!(p.get() instanceof OneConfigKeybind old)) return true;
            int[] keys = combo.keys().isEmpty() ? null : combo.keyArray();
            int[] mouse = combo.mouseButtons().isEmpty() ? null : combo.mouseArray();
            byte mods = (byte) combo.modifiers();

            OneConfigKeybind next = old.copyWith(keys, mouse, mods);
            if (setProperty(p, next)) return true; // rejected: nothing applied

            OneConfigKeybind stored = p.get() instanceof OneConfigKeybind k ? k : next;
            stored.setKeyCodes(keys);
            stored.setMouseBtns(mouse);
            stored.setMods(mods);
            KeybindManager.replace(old, stored);
            return false;
        }

        /** OneConfig's ButtonVisualizer: a named action, guarded by a confirmation when confirmText is set. */
        private ConfigEntry<String> button(Property<?> p, String name, String category) {
            String text = translated(p, "textKey", p.getMetadata("text"));
            // The action is the runnable metadata, else the property's value when it is a runnable.
            return ConfigEntry.action(name, descriptionOf(p), category,
                    text != null ? text : tr("dungeonconfig.screen.action.run", "Run"), () -> {
                        Runnable run = p.getMetadata("runnable") instanceof Runnable r ? r
                                : p.get() instanceof Runnable fromValue ? fromValue : null;
                        if (run != null) run.run();
                    })
                    .withConfirm(plain(p.getMetadata("confirmText")));
        }

        /** OneConfig's InfoVisualizer: a text shown in the settings, no value. */
        private ConfigEntry<String> info(Property<?> p, String name, String category) {
            String text = descriptionOf(p);
            // "polyui.info" is the default title, not a real one.
            Object rawTitle = p.getTitle();
            boolean hasTitle = p.getMetadata("titleKey") instanceof String key
                    && !key.isBlank() || rawTitle != null && !"polyui.info".equals(rawTitle);

            // Without a title, the first line of the text becomes the heading.
            String heading = title(p);
            String body = text;
            if (!hasTitle && !text.isEmpty()) {
                String[] lines = text.split("\\R", 2);
                heading = lines[0].trim();
                body = lines.length > 1 ? lines[1].trim() : "";
            }

            return ConfigEntry.note(name, body.isEmpty() ? heading : body, category).withLabel(heading);
        }

        /** String lists and arrays, edited as a list. */
        @Nullable
        private ConfigEntry<?> textList(Property<?> p, String name, String category) {
            Class<?> type = p.type;
            if (type.isArray() ? type.getComponentType() != String.class : !List.class.isAssignableFrom(type)) return null;

            Function<Object, Object> read = v -> {
                List<String> out = new ArrayList<>();
                for (Object item : list(v)) out.add(String.valueOf(item));
                return out;
            };
            List<String> def = (List<String>) read.apply(defaultOf(p));
            ConfigEntry entry = new ConfigEntry(name, descriptionOf(p), category, def, List.class)
                    .withElementType(String.class);
            // Written back as the property's own type: array or list.
            bind(p, entry, read, v -> setProperty(p, type.isArray()
                    ? ((List<?>) v).toArray(new String[0]) : new ArrayList<>((List<?>) v)));
            return entry;
        }

        /** Number lists and arrays, edited as a list and written back in their own element type. */
        @Nullable
        private ConfigEntry<?> numberList(Property<?> p, String name, String category) {
            Class<?> type = p.type;
            Class<?> component;
            if (type.isArray()) {
                component = type.getComponentType();
            } else if (List.class.isAssignableFrom(type)) {
                List<Object> now = list(p.get());
                component = now.isEmpty() ? Double.class : now.get(0).getClass();
            } else {
                return null;
            }
            Num kind = Num.of(component, null);
            if (kind == null) return null;

            Class<?> element = kind == Num.INT ? Integer.class : kind == Num.LONG ? Long.class : Double.class;
            Function<Object, Object> read = v -> {
                List<Object> out = new ArrayList<>();
                for (Object item : list(v)) {
                    if (item instanceof Number n) out.add(kind.read(n));
                }
                return out;
            };
            List<Object> def = (List<Object>) read.apply(defaultOf(p));
            ConfigEntry entry = new ConfigEntry(name, descriptionOf(p), category, def, List.class).withElementType(element);
            bind(p, entry, read, v -> {
                List<Number> items = (List<Number>) v;
                if (type.isArray()) {
                    Object array = Array.newInstance(component, items.size());
                    for (int i = 0; i < items.size(); i++) Array.set(array, i, Num.toType(items.get(i), component));
                    return setProperty(p, array);
                }
                List<Object> out = new ArrayList<>();
                for (Number n : items) out.add(Num.toType(n, component));
                return setProperty(p, out);
            });
            return entry;
        }

        /** A property with no editor here: a button that opens its tab in OneConfig. */
        private ConfigEntry<String> openInOneConfig(Property<?> p, String name, String category) {
            String treeId = tree.getID();
            String tab = group(p, "category");
            return ConfigEntry.action(name, descriptionOf(p), category,
                    tr("dungeonconfig.oneconfig.open", "Open in OneConfig"), () -> {
                        Object screen = OneConfigUI.createScreen(new ModConfigRoute(treeId, tab));
                        if (screen instanceof Screen s) Minecraft.getInstance().gui.setScreen(s);
                    });
        }

        @Nullable
        private static Object defaultOf(Property<?> p) {
            Object def = p.getMetadata("default");
            return def != null ? def : p.get();
        }

        @Nullable
        private static Float floatMeta(Property<?> p, String key) {
            return p.getMetadata(key) instanceof Number n ? n.floatValue() : null;
        }

        /** Rounds to six decimals, so float noise doesn't show. */
        private static double round(double v) {
            return Math.round(v * 1_000_000D) / 1_000_000D;
        }

        /** A step for a range: a hundredth of the span, rounded down to a power of ten; 0.1 for unusable ranges. */
        private static double niceStep(double range) {
            if (!(range > 0) || Double.isInfinite(range)) return 0.1;
            return Math.pow(10, Math.floor(Math.log10(range / 100)));
        }

        private <E> void bind(Property<?> p, ConfigEntry<E> entry, Function<Object, ?> read, Function<Object, Boolean> write) {
            Binding binding = new Binding(p, entry, read, write);
            bindings.add(binding);
            // Each local change goes to the property right away.
            entry.onLocalChange(e -> binding.push());
        }
    }

    /** One entry bound to its property: converts the value both ways and ignores changes caused by its own push. */
    private static final class Binding {
        final Property<?> prop;
        final ConfigEntry<?> entry;
        final Function<Object, ?> read;
        final Function<Object, Boolean> write;
        private boolean pushing;

        Binding(Property<?> prop, ConfigEntry<?> entry, Function<Object, ?> read, Function<Object, Boolean> write) {
            this.prop = prop;
            this.entry = entry;
            this.read = read;
            this.write = write;
        }

        void pull() {
            try {
                Object value = read.apply(prop.get());
                if (value != null) ((ConfigEntry) entry).setLocalValueQuietly(value);
            } catch (RuntimeException e) {
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't read OneConfig option {}: {}", prop.getID(), e.toString());
            }
        }

        void push() {
            if (pushing) return;
            pushing = true;
            try {
                Object value = entry.getLocalValue();
                if (value != null) write.apply(value);
            } catch (RuntimeException e) {
                DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't change OneConfig option {}", prop.getID(), e);
            } finally {
                pull(); // take on what the property actually kept
                pushing = false;
            }
        }
    }

    /**
     * Sets a property of unknown type through a raw cast; returns {@link Property#set}'s result.
     */
    static boolean setProperty(Property<?> p, Object value) {
        return ((Property) p).set(value);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Small helpers.
    // ---------------------------------------------------------------------------------------------------------------

    static boolean isBoolean(Class<?> type) {
        return type == boolean.class || type == Boolean.class;
    }

    /** The elements of a value shaped as array or iterable, alike. */
    static List<Object> list(@Nullable Object value) {
        List<Object> out = new ArrayList<>();
        if (value == null) return out;
        if (value.getClass().isArray()) {
            for (int i = 0, n = Array.getLength(value); i < n; i++) out.add(Array.get(value, i));
        } else if (value instanceof Iterable<?> items) {
            for (Object item : items) out.add(item);
        }
        return out;
    }

    /** Choice labels as plain text: {@code optionLabels}, else {@code options} with their {@code optionsKey} translations. */
    static List<String> optionLabels(Property<?> p) {
        List<String> out = new ArrayList<>();
        List<Object> labels = list(p.getMetadata("optionLabels"));
        if (labels.isEmpty()) {
            List<Object> options = list(p.getMetadata("options"));
            List<Object> keys = list(p.getMetadata("optionsKey"));
            for (int i = 0; i < options.size(); i++) {
                Object key = i < keys.size() ? keys.get(i) : null;
                labels.add(key instanceof String k && Language.getInstance().has(k)
                        ? Language.getInstance().getOrDefault(k) : options.get(i));
            }
        }
        for (Object label : labels) {
            String text = plain(label);
            if (text != null) out.add(text);
        }
        return out;
    }

    /** Which numeric entry type a Java type maps to. */
    enum Num {
        INT, LONG, DOUBLE;

        /** The kind a type reads as, or {@code null} when it isn't numeric. */
        @Nullable
        static Num of(Class<?> type, @Nullable Object value) {
            if (type == int.class || type == Integer.class || type == short.class || type == Short.class
                    || type == byte.class || type == Byte.class) return INT;
            if (type == long.class || type == Long.class) return LONG;
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) return DOUBLE;
            if (Number.class.isAssignableFrom(type) || value instanceof Number) return DOUBLE; // generic Number fields
            return null;
        }

        Object read(Number n) {
            return switch (this) {
                case INT -> n.intValue();
                case LONG -> n.longValue();
                case DOUBLE -> n instanceof Float f ? Double.parseDouble(f.toString()) : n.doubleValue(); // "1.01" instead of 1.0100000143051147
            };
        }

        static Object toType(Number n, Class<?> type) {
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            return n; // other types get the number as is
        }
    }
}
