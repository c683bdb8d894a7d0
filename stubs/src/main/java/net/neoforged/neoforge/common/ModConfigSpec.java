/*
 * Stand-in for NeoForge's ModConfigSpec: a mod's config file described through a Builder (levels,
 * comments, translation keys, ranges, restart types). Its values are kept in a night-config TOML
 * config, read from and saved to the file it was registered under, and corrected to their defaults
 * when a read value fails its spec.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;

public final class ModConfigSpec implements IConfigSpec {
    private final Config values;
    private final List<ConfigValue<?>> leaves;
    private final Map<List<String>, String> levelTranslationKeys;
    private final Map<List<String>, String> levelComments;
    private @Nullable CommentedConfig data;
    private @Nullable Path file;

    private ModConfigSpec(Config values, List<ConfigValue<?>> leaves, Map<List<String>, String> levelTranslationKeys, Map<List<String>, String> levelComments) {
        this.values = values;
        this.leaves = leaves;
        this.levelTranslationKeys = levelTranslationKeys;
        this.levelComments = levelComments;
        leaves.forEach(v -> v.owner = this);
    }

    /** The levels and values, as a tree of sub-configs with ConfigValue leaves. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    public @Nullable String getLevelTranslationKey(List<String> path) {
        return levelTranslationKeys.get(path);
    }

    public boolean isLoaded() {
        return data != null;
    }

    /** Reads the file (a missing one gives the defaults), corrects it and writes it back. */
    public void load(Path path) {
        // This stub reads and writes the file itself through load and save, while NeoForge's spec
        // has no such path-based load and is handed its loaded config by the framework's config
        // tracking.
        CommentedConfig read = CommentedConfig.inMemory();
        try {
            if (Files.isRegularFile(path)) read = new TomlParser().parse(Files.readString(path));
        } catch (IOException | RuntimeException e) {
            read = CommentedConfig.inMemory();
        }
        data = read;
        file = path;
        correct();
        save();
    }

    /** Holds values sent by a server, with no file behind them. */
    public void loadSynced(String toml) {
        data = new TomlParser().parse(toml);
        file = null;
        correct();
    }

    public void unload() {
        data = null;
        file = null;
    }

    /** The values as TOML text. */
    public String toToml() {
        return new TomlWriter().writeToString(data);
    }

    /** Puts the default in place of every value that is missing or fails its spec. */
    private void correct() {
        for (ConfigValue<?> value : leaves) {
            Object raw = data.get(value.path);
            // A missing value or one that fails its spec is reset to the default here. NeoForge's
            // correction instead clamps an out-of-range number of the right type to the nearer
            // bound of its Range, so 150 against a range of 0 to 100 becomes 100 there but the
            // default in this stub.
            if (raw == null || !value.spec.test(value.fromStored(raw))) data.set(value.path, value.toStored(value.defaultValue));
            if (value.spec.comment != null) data.setComment(value.path, " " + value.spec.comment.replace("\n", "\n "));
        }
        levelComments.forEach((path, comment) -> data.setComment(path, " " + comment));
    }

    /** Writes the values to the file they came from. */
    public void save() {
        if (data == null || file == null) return;
        try {
            Files.createDirectories(file.getParent());
            new TomlWriter().write(data, file, com.electronwill.nightconfig.core.io.WritingMode.REPLACE);
        } catch (RuntimeException | IOException e) {
            throw new IllegalStateException("Couldn't save " + file, e);
        }
    }

    public enum RestartType {
        NONE,
        WORLD,
        GAME
    }

    public static final class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        boolean contains(Object value) {
            return min.getClass().isInstance(value) && min.compareTo((V) value) <= 0 && max.compareTo((V) value) >= 0;
        }
    }

    public static class ValueSpec {
        private final @Nullable String comment;
        private final @Nullable String translationKey;
        private final @Nullable Range<?> range;
        private final Class<?> clazz;
        private final RestartType restartType;
        private final Predicate<Object> validator;

        ValueSpec(@Nullable String comment, @Nullable String translationKey, @Nullable Range<?> range, Class<?> clazz, RestartType restartType, Predicate<Object> validator) {
            this.comment = comment;
            this.translationKey = translationKey;
            this.range = range;
            this.clazz = clazz;
            this.restartType = restartType;
            this.validator = validator;
        }

        public @Nullable String getComment() {
            return comment;
        }

        public @Nullable String getTranslationKey() {
            return translationKey;
        }

        public @Nullable Range<?> getRange() {
            return range;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public RestartType restartType() {
            return restartType;
        }

        public boolean test(@Nullable Object value) {
            return value != null && validator.test(value);
        }
    }

    public static final class ListValueSpec extends ValueSpec {
        private final Predicate<Object> elementValidator;
        private final Range<Integer> sizeRange;

        ListValueSpec(@Nullable String comment, @Nullable String translationKey, RestartType restartType,
                      Predicate<Object> elementValidator, Range<Integer> sizeRange) {
            super(comment, translationKey, null, List.class, restartType, value -> value instanceof List<?> list
                    && sizeRange.contains(list.size()) && list.stream().allMatch(elementValidator));
            this.elementValidator = elementValidator;
            this.sizeRange = sizeRange;
        }

        public boolean testElement(Object element) {
            return elementValidator.test(element);
        }

        public Range<Integer> getSizeRange() {
            return sizeRange;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final ValueSpec spec;
        private ModConfigSpec owner;

        ConfigValue(List<String> path, T defaultValue, ValueSpec spec) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.spec = spec;
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return spec;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The value as read, converted to the default's type where TOML keeps it differently. */
        public Object getRaw() {
            if (owner.data == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return fromStored(owner.data.get(path));
        }

        public void set(T value) {
            if (owner.data == null) throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            owner.data.set(path, toStored(value));
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Object fromStored(Object stored) {
            if (defaultValue instanceof Enum<?> e && stored instanceof String name) {
                try {
                    return Enum.valueOf((Class) e.getDeclaringClass(), name);
                } catch (IllegalArgumentException ignored) {
                    return stored;
                }
            }
            if (defaultValue instanceof Long && stored instanceof Integer i) return i.longValue();
            if (defaultValue instanceof Integer && stored instanceof Long l && l == l.intValue()) return l.intValue();
            return stored;
        }

        Object toStored(Object value) {
            return value instanceof Enum<?> e ? e.name() : value instanceof List<?> list ? new ArrayList<>(list) : value;
        }
    }

    public static final class Builder {
        private final Config values = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final List<ConfigValue<?>> leaves = new ArrayList<>();
        private final Map<List<String>, String> levelTranslationKeys = new HashMap<>();
        private final Map<List<String>, String> levelComments = new HashMap<>();
        private final List<String> current = new ArrayList<>();
        private @Nullable String comment;
        private @Nullable String translationKey;
        private RestartType restart = RestartType.NONE;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            translationKey = key;
            return this;
        }

        public Builder worldRestart() {
            restart = RestartType.WORLD;
            return this;
        }

        public Builder gameRestart() {
            restart = RestartType.GAME;
            return this;
        }

        public Builder push(String level) {
            current.addAll(List.of(level.split("\\.")));
            if (translationKey != null) levelTranslationKeys.put(List.copyOf(current), translationKey);
            if (comment != null) levelComments.put(List.copyOf(current), comment);
            comment = null;
            translationKey = null;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, value -> defaultValue.getClass().isInstance(value));
        }

        private <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(path, defaultValue, null, defaultValue.getClass(), validator);
        }

        public ConfigValue<Integer> defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(min, max);
            return add(path, defaultValue, range, Integer.class, range::contains);
        }

        public ConfigValue<Double> defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(min, max);
            return add(path, defaultValue, range, Double.class, range::contains);
        }

        public <E extends Enum<E>> ConfigValue<E> defineEnum(String path, E defaultValue) {
            return add(path, defaultValue, null, defaultValue.getDeclaringClass(), defaultValue.getDeclaringClass()::isInstance);
        }

        /** A list of at least one element, each passing {@code elementValidator}. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return register(path, defaultValue, new ListValueSpec(comment, translationKey, restart, elementValidator, new Range<>(1, Integer.MAX_VALUE)));
        }

        private <T> ConfigValue<T> add(String path, T defaultValue, @Nullable Range<?> range, Class<?> clazz, Predicate<Object> validator) {
            return register(path, defaultValue, new ValueSpec(comment, translationKey, range, clazz, restart, validator));
        }

        private <T> ConfigValue<T> register(String path, T defaultValue, ValueSpec spec) {
            List<String> full = new ArrayList<>(current);
            full.addAll(List.of(path.split("\\.")));
            ConfigValue<T> value = new ConfigValue<>(List.copyOf(full), defaultValue, spec);
            values.set(full, value);
            leaves.add(value);
            comment = null;
            translationKey = null;
            restart = RestartType.NONE;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, leaves, levelTranslationKeys, levelComments);
        }
    }
}
