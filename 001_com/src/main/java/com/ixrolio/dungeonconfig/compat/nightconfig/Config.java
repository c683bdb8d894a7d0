package com.ixrolio.dungeonconfig.compat.nightconfig;

import java.util.List;

/**
 * A modifiable Night Config. Following the Night Config API.
 */
public interface Config extends UnmodifiableConfig {

    /**
     * Set a value on the provided config path.
     * @param path the config path
     * @param value the new value
     * @return the previous value, or null if no previous value
     */
    <T> T set(String path, Object value);

    /**
     * Set a value on the provided config path.
     * @param path the config path
     * @param value the new value
     * @return the previous value, or null if no previous value
     */
    default <T> T set(List<String> path, Object value) {
        return set(String.join(".", path), value);
    }

    /**
     * Set a value on a provided config path.  If the value is present
     * in the config already, it is not changed.
     * @param path the config path
     * @param value the new value
     * @return true if the value was added.
     */
    default boolean add(String path, Object value) {
        if (contains(path)) {
            return false;
        }
        set(path, value);
        return true;
    }

    /**
     * Remove the value on the provided config path.
     * @param path the config path
     * @return The previous value, or null if no previous value
     */
    <T> T remove(String path);
    void clear();
}
