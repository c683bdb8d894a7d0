/*
 * A read-only config interface in which every lookup reaches the one abstract get(String) through
 * a dot-separated path. List-path overloads join their segments with dots and delegate. The typed
 * getters cast the raw value to Number and narrow it, and the OrElse variants use their default
 * only when get returns null. Size and emptiness are read from valueMap.
 */
package com.ixrolio.dungeonconfig.compat.nightconfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Read-only view of a configuration tree.
 */
public interface UnmodifiableConfig {

    /**
     * Looks up a value at a dot-separated path (e.g. {@code "general.maxSize"}).
     *
     * @return the raw value, or {@code null} if absent
     */
    <T> T get(String path);

    /**
     * Segments ["general", "maxSize"] become "general.maxSize", so a segment that holds a dot
     * reads as two segments.
     */
    default <T> T get(List<String> path) {
        return get(String.join(".", path));
    }

    boolean contains(String path);

    default boolean contains(List<String> path) {
        return contains(String.join(".", path));
    }

    default <T> Optional<T> getOptional(String path) {
        return Optional.ofNullable(get(path));
    }

    /**
     * A key that is absent and a key stored as null both give the default.
     */
    default <T> T getOrElse(String path, T defaultValue) {
        T value = get(path);
        return value != null ? value : defaultValue;
    }

    default <T> T getOrElse(List<String> path, T defaultValue) {
        return getOrElse(String.join(".", path), defaultValue);
    }

    /**
     * The supplier runs only when the value is null.
     */
    default <T> T getOrElse(String path, Supplier<T> defaultValue) {
        T value = get(path);
        return value != null ? value : defaultValue.get();
    }

    /**
     * An absent value throws NullPointerException, and a non-Number throws ClassCastException; a
     * stored 3.9 gives 3.
     */
    default int getInt(String path) {
        return ((Number) get(path)).intValue();
    }

    default int getIntOrElse(String path, int defaultValue) {
        Number n = get(path);
        return n != null ? n.intValue() : defaultValue;
    }

    default long getLong(String path) {
        return ((Number) get(path)).longValue();
    }

    default long getLongOrElse(String path, long defaultValue) {
        Number n = get(path);
        return n != null ? n.longValue() : defaultValue;
    }

    default double getDouble(String path) {
        return ((Number) get(path)).doubleValue();
    }

    /**
     * Narrowing wraps, so 300 gives 44.
     */
    default byte getByte(String path) {
        return ((Number) get(path)).byteValue();
    }

    default short getShort(String path) {
        return ((Number) get(path)).shortValue();
    }

    /**
     * A Number is taken as a char code, so 65 gives 'A'; other values give the first character of
     * their text.
     */
    default char getChar(String path) {
        Object value = get(path);
        if (value instanceof Number n) {
            return (char) n.intValue();
        }
        return value.toString().charAt(0);
    }

    /**
     * Text matches constant names ignoring case, so "north" gives NORTH; text with no match gives
     * null.
     */
    default <T extends Enum<T>> T getEnum(String path, Class<T> enumType) {
        Object value = get(path);
        if (value == null || enumType.isInstance(value)) {
            return enumType.cast(value);
        }
        String text = value.toString();
        return Arrays.stream(enumType.getEnumConstants())
                .filter(c -> c.name().equalsIgnoreCase(text))
                .findFirst()
                .orElse(null);
    }

    default <T extends Enum<T>> T getEnumOrElse(String path, T defaultValue) {
        // getDeclaringClass resolves the enum type even for constants with their own bodies, and
        // defaultValue must not be null.
        T value = getEnum(path, defaultValue.getDeclaringClass());
        return value != null ? value : defaultValue;
    }

    Map<String, Object> valueMap();

    default int size() {
        return valueMap().size();
    }

    default boolean isEmpty() {
        return valueMap().isEmpty();
    }
}
