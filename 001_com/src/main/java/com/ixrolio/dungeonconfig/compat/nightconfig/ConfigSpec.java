package com.ixrolio.dungeonconfig.compat.nightconfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Declares what each path of a {@link Config} must hold: a value is accepted only when it is of the declared type,
 * inside any range it names, one of any list it offers, and passes any predicate it brings.
 * Anything else is <b>corrected</b> to the declared default.
 *
 * <p>Used with a {@link CommentedFileConfig}, the spec also sets the type, range, choices and validators of its entries.
 */
public class ConfigSpec {

    private final Map<String, ValueSpec> specs = new LinkedHashMap<>();

    /**
     * What one path is required to be.
     */
    record ValueSpec(String path, Object defaultValue, Class<?> type,
            @Nullable Object min, @Nullable Object max,
            @Nullable Collection<?> allowed, @Nullable Predicate<Object> validator,
            @Nullable Class<?> elementType, @Nullable Predicate<Object> elementValidator) {

        boolean test(Object value) {
            if (value == null) return false;
            if (List.class.isAssignableFrom(type)) {
                if (!(value instanceof List<?> list)) return false;
                if (elementValidator != null) {
                    for (Object element : list) {
                        if (!elementValidator.test(element)) return false;
                    }
                }
            } else if (!boxed(type).isInstance(value)) {
                return false;
            }
            if (min != null && ((Comparable<Object>) min).compareTo(value) > 0) return false;
            if (max != null && ((Comparable<Object>) max).compareTo(value) < 0) return false;
            if (allowed != null && !allowed.contains(value)) return false;
            return validator == null || validator.test(value);
        }

        @Nullable
        public Object min() { return min; }

        @Nullable
        public Object max() { return max; }

        @Nullable
        public Collection<?> allowed() { return allowed; }

        @Nullable
        public Predicate<Object> validator() { return validator; }

        @Nullable
        public Class<?> elementType() { return elementType; }

        @Nullable
        public Predicate<Object> elementValidator() { return elementValidator; }
    }

    /**
     * The kind of correction reported to a {@link CorrectionListener}.
     */
    public enum CorrectionAction { ADD, REPLACE, REMOVE }

    /**
     * Told of each value that a correction pass changes.
     */
    @FunctionalInterface
    public interface CorrectionListener {
        void onCorrect(CorrectionAction action, List<String> path, Object oldValue, Object newValue);
    }

    private void put(ValueSpec spec) {
        specs.put(spec.path(), spec);
    }

    private static String join(List<String> path) {
        return String.join(".", path);
    }

    // ---- constraints ----

    public void define(String path, Object defaultValue) {
        put(new ValueSpec(path, defaultValue, classOf(defaultValue), null, null, null, null, null, null));
    }

    public void define(List<String> path, Object defaultValue) {
        define(join(path), defaultValue);
    }

    public void define(String path, Object defaultValue, Predicate<Object> validator) {
        put(new ValueSpec(path, defaultValue, classOf(defaultValue), null, null, null, validator, null, null));
    }

    public void define(List<String> path, Object defaultValue, Predicate<Object> validator) {
        define(join(path), defaultValue, validator);
    }

    /**
     * Defines a value whose default comes from a supplier.
     */
    public void define(String path, Supplier<?> defaultValueSupplier, Predicate<Object> validator) {
        define(path, defaultValueSupplier.get(), validator);
    }

    public <T> void defineOfClass(String path, T defaultValue, Class<? super T> acceptableClass) {
        put(new ValueSpec(path, defaultValue, acceptableClass, null, null, null, null, null, null));
    }

    public <T> void defineOfClass(List<String> path, T defaultValue, Class<? super T> acceptableClass) {
        defineOfClass(join(path), defaultValue, acceptableClass);
    }

    public <V extends Comparable<? super V>> void defineInRange(String path, V defaultValue, V min, V max) {
        put(new ValueSpec(path, defaultValue, classOf(defaultValue), min, max, null, null, null, null));
    }

    public <V extends Comparable<? super V>> void defineInRange(List<String> path, V defaultValue, V min, V max) {
        defineInRange(join(path), defaultValue, min, max);
    }

    /**
     * Primitive overloads for the most useful constraints.
     */
    public void defineInRange(String path, int defaultValue, int min, int max) {
        defineInRange(path, Integer.valueOf(defaultValue), Integer.valueOf(min), Integer.valueOf(max));
    }

    public void defineInRange(String path, long defaultValue, long min, long max) {
        defineInRange(path, Long.valueOf(defaultValue), Long.valueOf(min), Long.valueOf(max));
    }

    public void defineInRange(String path, double defaultValue, double min, double max) {
        defineInRange(path, Double.valueOf(defaultValue), Double.valueOf(min), Double.valueOf(max));
    }

    public void defineInList(String path, Object defaultValue, Collection<?> acceptableValues) {
        put(new ValueSpec(path, defaultValue, classOf(defaultValue), null, null,
                List.copyOf(acceptableValues), null, null, null));
    }

    public void defineInList(List<String> path, Object defaultValue, Collection<?> acceptableValues) {
        defineInList(join(path), defaultValue, acceptableValues);
    }

    public void defineList(String path, List<?> defaultValue, Predicate<Object> elementValidator) {
        Class<?> element = null;
        for (Object item : defaultValue) {
            if (item != null) {
                element = item.getClass();
                break;
            }
        }
        put(new ValueSpec(path, new ArrayList<>(defaultValue), List.class, null, null, null, null,
                element, elementValidator));
    }

    public void defineList(List<String> path, List<?> defaultValue, Predicate<Object> elementValidator) {
        defineList(join(path), defaultValue, elementValidator);
    }

    public void defineList(String path, Supplier<List<?>> defaultValueSupplier, Predicate<Object> elementValidator) {
        defineList(path, defaultValueSupplier.get(), elementValidator);
    }

    public <E extends Enum<E>> void defineEnum(String path, E defaultValue) {
        Class<E> type = defaultValue.getDeclaringClass();
        put(new ValueSpec(path, defaultValue, type, null, null, List.of(type.getEnumConstants()), null, null, null));
    }

    public <E extends Enum<E>> void defineRestrictedEnum(String path, E defaultValue, Collection<E> acceptableValues) {
        put(new ValueSpec(path, defaultValue, defaultValue.getDeclaringClass(), null, null,
                List.copyOf(acceptableValues), null, null, null));
    }

    // ---- application ----

    public void undefine(String path) {
        specs.remove(path);
    }

    public boolean isDefined(String path) {
        return specs.containsKey(path);
    }

    /**
     * @return Whether every defined path exists and holds an acceptable value.
     */
    public boolean isCorrect(UnmodifiableConfig config) {
        for (ValueSpec spec : specs.values()) {
            Object value = CommentedFileConfig.convert(config.get(spec.path()), boxed(spec.type()));
            if (!spec.test(value)) return false;
        }
        return true;
    }

    /**
     * Correct the config in place to the spec's defaults.
     * Unknown paths are left alone.
     * @return the number of values that were added or replaced.
     */
    public int correct(Config config) {
        return correct(config, null);
    }

    public int correct(Config config, @Nullable CorrectionListener listener) {
        int count = 0;
        for (ValueSpec spec : specs.values()) {
            Object before = config.get(spec.path());
            boolean corrected;
            if (config instanceof CommentedFileConfig file) {
                // A CommentedFileConfig rebuilds its entry from the spec, keeping the stored value when the spec accepts it.
                corrected = file.applySpec(spec);
            } else {
                corrected = !spec.test(CommentedFileConfig.convert(before, boxed(spec.type())));
                if (corrected) config.set(spec.path(), spec.defaultValue());
            }
            if (corrected) {
                count++;
                if (listener != null) {
                    listener.onCorrect(before == null ? CorrectionAction.ADD : CorrectionAction.REPLACE,
                            List.of(spec.path().split("\\.")), before, config.get(spec.path()));
                }
            }
        }
        return count;
    }

    // ---- types ----

    private static Class<?> classOf(Object value) {
        if (value == null) return Object.class;
        if (value instanceof List) return List.class;
        if (value instanceof Enum<?> e) return e.getDeclaringClass();
        return value.getClass();
    }

    /**
     * Primitive spec classes would fail every instance check (no {@code Integer} is an {@code int} instance), so their box is used.
     */
    private static Class<?> boxed(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
