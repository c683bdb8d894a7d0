/*
 * Collects typed setting entries through a fluent Builder and freezes them into a spec that can be
 * looked up by entry name or by full dotted path. The Builder keeps a stack of pushed path parts
 * plus pending one-shot state: comment lines, a translation key and a restart flag. Each define
 * call resolves its path against that stack, applies the pending state to the new entry and clears
 * it, so those calls must come before the define they describe. build copies the entries into the
 * spec, which later gets a config through bind and forwards isLoaded and save to it.
 */
package com.ixrolio.dungeonconfig.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The entries of one {@link DungeonConfig}, defined through a {@link Builder}.
 */
public class ModConfigSpec {

    /**
     * Read-only and in definition order; it holds the same entry objects the Builder created.
     */
    private final List<ConfigEntry<?>> entries;
    /**
     * One lookup table for both entry names and full paths; both kinds of key point at the same
     * entry objects.
     */
    private final Map<String, ConfigEntry<?>> valuesByPath;
    /**
     * Stays null until bind runs, so isLoaded and save report false before that.
     */
    @Nullable
    private DungeonConfig boundConfig;

    private ModConfigSpec(List<ConfigEntry<?>> entries, Map<String, ConfigEntry<?>> byPath) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));

        // Entry names first, then the full `.` paths. `putIfAbsent` keeps a path that
        // equals another entry's name from overwriting that entry.
        Map<String, ConfigEntry<?>> map = new LinkedHashMap<>();
        // Builder names are unique, so this loop never overwrites one entry with another.
        for (ConfigEntry<?> entry : entries) {
            map.put(entry.getName(), entry);
        }
        // Example: an entry at "video.fps" is named "fps", and a later entry at plain "fps" is
        // named "fps#2". Its path "fps" equals the first entry's name, so getEntry("fps") keeps
        // returning the first entry.
        byPath.forEach(map::putIfAbsent);
        this.valuesByPath = Collections.unmodifiableMap(map);
    }

    /** Every registered entry, in definition order. */
    public List<ConfigEntry<?>> getEntries() {
        return this.entries;
    }

    /**
     * The entry behind a name: its entry name or its full `.` path. Null when none match.
     */
    @Nullable
    public ConfigEntry<?> getEntry(String path) {
        // Only whole keys match, case-sensitively; a partial path such as "rendering.fps" without
        // its category finds nothing unless it is also an entry name.
        return this.valuesByPath.get(path);
    }

    /** Whether this spec is bound to a config that reports itself loaded. */
    public boolean isLoaded() {
        return this.boundConfig != null && this.boundConfig.isLoaded();
    }

    /** Saves the bound config. False if unbound, otherwise the config's result. */
    public boolean save() {
        return this.boundConfig != null && this.boundConfig.save();
    }

    /**
     * Package-private, so the spec never picks its own config; calling it again replaces the
     * earlier binding.
     */
    void bind(DungeonConfig config) {
        this.boundConfig = config;
    }

    /** A boolean-typed entry. */
    public static class BooleanValue extends ConfigEntry<Boolean> {
        public BooleanValue(String name, String comment, String category, boolean defaultValue) {
            super(name, comment, category, defaultValue, Boolean.class);
        }
    }

    /** An integer-typed, range-validated entry. */
    public static class IntValue extends ConfigEntry<Integer> {
        public IntValue(String name, String comment, String category, int defaultValue,
                        int min, int max) {
            super(name, comment, category, defaultValue, Integer.class, min, max);
        }
        /**
         * Falls back to the full int range when the entry holds no minimum or maximum.
         */
        public int getMin() { return getMinValue() != null ? getMinValue() : Integer.MIN_VALUE; }
        public int getMax() { return getMaxValue() != null ? getMaxValue() : Integer.MAX_VALUE; }
    }

    /** A long-typed, range-validated entry. */
    public static class LongValue extends ConfigEntry<Long> {
        public LongValue(String name, String comment, String category, long defaultValue,
                         long min, long max) {
            super(name, comment, category, defaultValue, Long.class, min, max);
        }
        public long getMin() { return getMinValue() != null ? getMinValue() : Long.MIN_VALUE; }
        public long getMax() { return getMaxValue() != null ? getMaxValue() : Long.MAX_VALUE; }
    }

    /** A double-typed, range-validated entry. */
    public static class DoubleValue extends ConfigEntry<Double> {
        public DoubleValue(String name, String comment, String category, double defaultValue,
                           double min, double max) {
            super(name, comment, category, defaultValue, Double.class, min, max);
        }
        /**
         * Double.MIN_VALUE is the smallest positive double, so the lowest possible bound has to be
         * -Double.MAX_VALUE.
         */
        public double getMin() { return getMinValue() != null ? getMinValue() : -Double.MAX_VALUE; }
        public double getMax() { return getMaxValue() != null ? getMaxValue() : Double.MAX_VALUE; }
    }

    /** An enum-typed entry. */
    public static class EnumValue<T extends Enum<T>> extends ConfigEntry<T> {
        public EnumValue(String name, String comment, String category, T defaultValue,
                         Class<T> enumClass) {
            super(name, comment, category, defaultValue, enumClass);
        }
    }

    /** A generically-typed entry, optionally with a range. */
    public static class ConfigValue<T> extends ConfigEntry<T> {
        public ConfigValue(String name, String comment, String category,
                           T defaultValue, Class<T> type) {
            super(name, comment, category, defaultValue, type);
        }
        public ConfigValue(String name, String comment, String category, T defaultValue,
                           Class<T> type, @Nullable T min, @Nullable T max) {
            super(name, comment, category, defaultValue, type, min, max);
        }
    }

    public static class Builder {

        /**
         * All defined entries in definition order; build hands them to the spec.
         */
        private final List<ConfigEntry<?>> entries = new ArrayList<>();
        /**
         * Every name handed out so far, which resolve uses to detect collisions.
         */
        private final Set<String> names = new HashSet<>();
        /**
         * Keeps the first entry for each full path; later entries with the same path are reachable
         * only by name.
         */
        private final Map<String, ConfigEntry<?>> byPath = new LinkedHashMap<>();
        /**
         * Pushed path parts, outermost first; resolve puts them in front of each defined path.
         */
        private final Deque<String> context = new ArrayDeque<>();
        /**
         * Pending comment lines, joined with newlines and emptied by the next define.
         */
        private final StringBuilder commentBuilder = new StringBuilder();
        /**
         * Pending label key for one entry only, cleared when an entry takes it.
         */
        @Nullable
        private String translationKey;
        /**
         * Pending restart requirement, reset to NONE once an entry takes it.
         */
        private RestartType restartType = RestartType.NONE;

        /** Pushes part of a prefixed config path, e.g. .push("coolmod"). */
        public Builder push(String path) {
            // A part containing dots is split by resolve but still counts as one push, so a single
            // pop removes all of it.
            this.context.addLast(path);
            return this;
        }

        /** Pushes several path parts, e.g. .push(List.of("coolmod", "rendering")). */
        public Builder push(List<String> path) {
            for (String part : path) push(part);
            return this;
        }

        /** Pops the last pushed path part. */
        public Builder pop() {
            // Popping an empty stack is ignored, so extra pops never throw.
            if (!this.context.isEmpty()) this.context.removeLast();
            return this;
        }

        /** Pops several path parts at once. */
        public Builder pop(int count) {
            for (int i = 0; i < count; i++) pop();
            return this;
        }

        /** Adds one line to the next element's comment. */
        public Builder comment(String comment) {
            // Separates successive lines, so the first line gets no leading newline.
            if (this.commentBuilder.length() > 0) this.commentBuilder.append("\n");
            this.commentBuilder.append(comment);
            return this;
        }

        /** Adds several lines to the next element's comment, one per argument. */
        public Builder comment(String... comment) {
            for (String line : comment) comment(line);
            return this;
        }

        /** Translation key for the next element's label. */
        public Builder translation(String translationKey) {
            this.translationKey = translationKey;
            return this;
        }

        /** Marks the next element as requiring a world restart. */
        public Builder worldRestart() {
            // Merged through RestartType.with with any restart already requested for the same
            // element.
            this.restartType = this.restartType.with(RestartType.WORLD);
            return this;
        }

        /** Marks the next element as requiring a game restart. */
        public Builder gameRestart() {
            this.restartType = this.restartType.with(RestartType.GAME);
            return this;
        }

        // --- Internals ---

        /** A fully-resolved prefixed config path. */
        private record ResolvedPath(String name, String category, @Nullable String section, String path) {}

        /**
         * Resolves a `.` path into a unique name (the last part, or the full path with a
         * number suffix on collision), category (the first part), section (the middle
         * parts, or null) and the full path.
         */
        private ResolvedPath resolve(String path) {
            List<String> parts = new ArrayList<>();
            // Each pushed part is split on dots as well, so push("a.b") contributes two parts.
            for (String seg : this.context) parts.addAll(List.of(seg.split("\\.")));
            // A null or empty path defines the entry directly at the pushed prefix.
            if (path != null && !path.isEmpty()) parts.addAll(List.of(path.split("\\.")));
            // With no pushed parts and no path, the entry is named "unnamed".
            if (parts.isEmpty()) parts.add("unnamed");
            String full = String.join(".", parts);

            String name = parts.get(parts.size() - 1);
            // Names must be unique across the builder: the first use of a leaf keeps the short
            // name, and later uses fall back to the full path.
            if (!this.names.add(name)) {
                // The full path only joins in to keep this entry unique.
                name = full;
                // Example: defining "fps" and then "video.fps" gives names "fps" and "video.fps";
                // defining "video.fps" again gives "video.fps#2", then "video.fps#3".
                for (int n = 2; !this.names.add(name); n++) name = full + "#" + n;
            }

            // One part: category "General". Two: the first part is the category. Three and
            // more: the first part is the category and the middle parts, joined with " - ",
            // the section.
            if (parts.size() == 1) return new ResolvedPath(name, "General", null, full);
            if (parts.size() == 2) return new ResolvedPath(name, parts.get(0), null, full);
            String section = String.join(" - ", parts.subList(1, parts.size() - 1));
            return new ResolvedPath(name, parts.get(0), section, full);
        }

        private String consumeComment() {
            // Reads and clears in one step so the comment applies to exactly one entry.
            String c = this.commentBuilder.toString();
            this.commentBuilder.setLength(0);
            return c;
        }

        private <T extends ConfigEntry<?>> T configureEntry(T entry, ResolvedPath path) {
            // Only paths of three or more parts have a section.
            if (path.section() != null) entry.withSection(path.section());
            if (this.translationKey != null) {
                entry.withLabel(this.translationKey);
                this.translationKey = null;
            }
            if (this.restartType != RestartType.NONE) {
                entry.withRestart(this.restartType);
                this.restartType = RestartType.NONE;
            }
            // Every entry is kept in order even when its path repeats; byPath keeps only the
            // first.
            this.entries.add(entry);
            this.byPath.putIfAbsent(path.path(), entry);
            return entry;
        }

        /** The runtime class of a value, Object for null. */
        private static <T> Class<T> classOf(T value) {
            // Uses the default's runtime class, so a subclass default yields the subclass type and
            // a null default yields Object; the cast is unchecked.
            return value != null ? (Class<T>) value.getClass() : (Class<T>) Object.class;
        }

        // --- Public API ---

        /** Defines a config value, the most generic method, type taken from the default. */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            // No validator is set; the type is whatever classOf reports for the default.
            return define(path, defaultValue, null, classOf(defaultValue));
        }

        /** Defines a config value from individual path entries, e.g. define(List.of("coolmod", "fps"), 60). */
        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return define(String.join(".", path), defaultValue);
        }

        /** Defines a config value with a validator, type taken from the default. */
        public <T> ConfigValue<T> define(String path, T defaultValue,
                                         Predicate<Object> validator) {
            return define(path, defaultValue, validator, classOf(defaultValue));
        }

        /** Defines a config value with a validator but with explicit types. */
        public <T> ConfigValue<T> define(String path, T defaultValue,
                                         @Nullable Predicate<Object> validator, Class<T> clazz) {
            ResolvedPath p = resolve(path);
            // The comment is consumed here, after resolve and before configureEntry takes the
            // translation and restart.
            ConfigValue<T> entry = new ConfigValue<>(p.name(), consumeComment(), p.category(),
                    defaultValue, clazz);
            // A null validator leaves the entry without one.
            if (validator != null) entry.withValidator(validator);
            return configureEntry(entry, p);
        }

        /** Defines a config value with an explicit validator & type, from individual path entries. */
        public <T> ConfigValue<T> define(List<String> path, T defaultValue,
                                         @Nullable Predicate<Object> validator, Class<T> clazz) {
            return define(String.join(".", path), defaultValue, validator, clazz);
        }

        /** Defines a boolean config value. */
        public BooleanValue define(String path, boolean defaultValue) {
            // A separate overload, so a boolean default becomes a BooleanValue rather than a
            // generic ConfigValue; Java prefers this overload over the generic one because it
            // needs no boxing.
            ResolvedPath p = resolve(path);
            return configureEntry(new BooleanValue(p.name(), consumeComment(), p.category(),
                    defaultValue), p);
        }

        /** Defines a boolean config value from individual path entries. */
        public BooleanValue define(List<String> path, boolean defaultValue) {
            return define(String.join(".", path), defaultValue);
        }

        /** Defines an integer config value within an inclusive range. */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            ResolvedPath p = resolve(path);
            // The range is stored on the entry exactly as given.
            return configureEntry(new IntValue(p.name(), consumeComment(), p.category(),
                    defaultValue, min, max), p);
        }

        /** Defines an integer config value within an inclusive range from individual path entries. */
        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            return defineInRange(String.join(".", path), defaultValue, min, max);
        }

        /** Defines a long config value within an inclusive range. */
        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            ResolvedPath p = resolve(path);
            return configureEntry(new LongValue(p.name(), consumeComment(), p.category(),
                    defaultValue, min, max), p);
        }

        /** Defines a long config value within an inclusive range from individual path entries. */
        public LongValue defineInRange(List<String> path, long defaultValue, long min, long max) {
            return defineInRange(String.join(".", path), defaultValue, min, max);
        }

        /** Defines a double config value within an inclusive range. */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            ResolvedPath p = resolve(path);
            return configureEntry(new DoubleValue(p.name(), consumeComment(), p.category(),
                    defaultValue, min, max), p);
        }

        /** Defines a double config value within an inclusive range from individual path entries. */
        public DoubleValue defineInRange(List<String> path, double defaultValue,
                                         double min, double max) {
            return defineInRange(String.join(".", path), defaultValue, min, max);
        }

        /** Defines a Comparable config value within an inclusive range. */
        public <T extends Comparable<? super T>> ConfigValue<T> defineInRange(
                String path, T defaultValue, T min, T max, Class<T> clazz) {
            ResolvedPath p = resolve(path);
            return configureEntry(new ConfigValue<>(p.name(), consumeComment(), p.category(),
                    defaultValue, clazz, min, max), p);
        }

        /** Defines a Comparable config value within an inclusive range from individual path entries. */
        public <T extends Comparable<? super T>> ConfigValue<T> defineInRange(
                List<String> path, T defaultValue, T min, T max, Class<T> clazz) {
            return defineInRange(String.join(".", path), defaultValue, min, max, clazz);
        }

        /** Defines a config value that must be one of a list, also auto-populating the choices. */
        public <T> ConfigValue<T> defineInList(String path, T defaultValue,
                                               Collection<T> allowedValues) {
            ResolvedPath p = resolve(path);
            ConfigValue<T> entry = new ConfigValue<>(p.name(), consumeComment(), p.category(),
                    defaultValue, classOf(defaultValue));
            // Choices are the collection as given, and the validator keeps a reference to that
            // same collection through contains, so it tests against the collection's contents at
            // validation time.
            entry.withChoices(allowedValues);
            entry.withValidator(allowedValues::contains);
            return configureEntry(entry, p);
        }

        /** Defines a config value that must be one of a list from individual path entries. */
        public <T> ConfigValue<T> defineInList(List<String> path, T defaultValue,
                                               Collection<T> allowedValues) {
            return defineInList(String.join(".", path), defaultValue, allowedValues);
        }

        /** Defines a non-empty list whose elements all pass an element validator, with no size check. */
        public <T> ConfigValue<List<T>> defineList(String path, List<T> defaultList,
                                                    Predicate<Object> elementValidator) {
            // Passes allowEmpty false, with no element supplier and no size validator.
            return defineList(path, defaultList, null, elementValidator, null, false);
        }

        /** Defines a list whose elements all pass an element validator, with a supplier for new elements. */
        public <T> ConfigValue<List<T>> defineList(String path, List<T> defaultList,
                                                    @Nullable Supplier<T> defaultSupplier,
                                                    Predicate<Object> elementValidator) {
            return defineList(path, defaultList, defaultSupplier, elementValidator, null, false);
        }

        /** Defines a list whose elements all pass an element validator from individual path entries. */
        public <T> ConfigValue<List<T>> defineList(List<String> path, List<T> defaultList,
                                                    Predicate<Object> elementValidator) {
            return defineList(String.join(".", path), defaultList, elementValidator);
        }

        /** A list that may be empty. */
        public <T> ConfigValue<List<T>> defineListAllowEmpty(String path, List<T> defaultList,
                                                             Predicate<Object> elementValidator) {
            return defineList(path, defaultList, null, elementValidator, null, true);
        }

        /** A list that may be empty, with a supplier for new elements. */
        public <T> ConfigValue<List<T>> defineListAllowEmpty(String path, List<T> defaultList,
                                                             @Nullable Supplier<T> defaultSupplier,
                                                             Predicate<Object> elementValidator) {
            return defineList(path, defaultList, defaultSupplier, elementValidator, null, true);
        }

        /** A list that may be empty, from individual path entries. */
        public <T> ConfigValue<List<T>> defineListAllowEmpty(List<String> path, List<T> defaultList,
                                                             Predicate<Object> elementValidator) {
            return defineListAllowEmpty(String.join(".", path), defaultList, elementValidator);
        }

        /** The fully-parameterized list method. */
        public <T> ConfigValue<List<T>> defineList(String path, List<T> defaultList,
                                                    @Nullable Supplier<T> defaultSupplier,
                                                    Predicate<Object> elementValidator,
                                                    @Nullable Predicate<List<?>> sizeValidator,
                                                    boolean allowEmpty) {
            ResolvedPath p = resolve(path);
            // The entry type is the raw List class, because a class literal cannot carry an
            // element type; elements are checked by the element validator instead.
            ConfigValue<List<T>> entry = new ConfigValue<>(p.name(), consumeComment(), p.category(),
                    defaultList, (Class<List<T>>) (Class<?>) List.class);
            // The supplier and size validator may be null and are passed on unchanged.
            entry.withElementSupplier(defaultSupplier);
            entry.withElementValidator(elementValidator);
            entry.withSizeValidator(sizeValidator);
            entry.withListAllowEmpty(allowEmpty);
            return configureEntry(entry, p);
        }

        /** Defines an enum config value; the class is the default's declaring class. */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            // Uses getDeclaringClass rather than getClass, because a constant with its own body
            // has an anonymous subclass as its runtime class.
            return defineEnum(path, defaultValue, defaultValue.getDeclaringClass());
        }

        /** Defines an enum config value of the given class, offering all its constants as choices. */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue, Class<E> enumClass) {
            ResolvedPath p = resolve(path);
            EnumValue<E> entry = new EnumValue<>(p.name(), consumeComment(), p.category(),
                    defaultValue, enumClass);
            // getEnumConstants returns null only for a class that is not an enum type.
            E[] constants = enumClass.getEnumConstants();
            if (constants != null) entry.withChoices(constants);
            return configureEntry(entry, p);
        }

        /** Defines an enum config value limited to a subset of the enum's constants. */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue,
                                                           Collection<E> allowedValues) {
            ResolvedPath p = resolve(path);
            EnumValue<E> entry = new EnumValue<>(p.name(), consumeComment(), p.category(),
                    defaultValue, defaultValue.getDeclaringClass());
            entry.withChoices(allowedValues);
            entry.withValidator(allowedValues::contains);
            return configureEntry(entry, p);
        }

        /**
         * Defines an enum config value with a converter for stored values, limited to the
         * allowed values.
         */
        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue,
                                                           Function<Object, E> converter,
                                                           Collection<E> allowedValues) {
            ResolvedPath p = resolve(path);
            EnumValue<E> entry = new EnumValue<>(p.name(), consumeComment(), p.category(),
                    defaultValue, defaultValue.getDeclaringClass());
            // The converter is stored on the entry, along with the same choice and validator
            // narrowing as the previous overload.
            entry.withEnumConverter(converter);
            entry.withChoices(allowedValues);
            entry.withValidator(allowedValues::contains);
            return configureEntry(entry, p);
        }

        /** Builds the spec from the defined entries. */
        public ModConfigSpec build() {
            // Any pending comment, translation or restart that no define consumed is not carried
            // into the spec. The builder keeps its state, so building again yields a spec that
            // shares the same entry objects.
            return new ModConfigSpec(this.entries, this.byPath);
        }
    }
}
