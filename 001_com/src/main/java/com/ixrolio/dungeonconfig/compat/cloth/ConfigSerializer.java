package com.ixrolio.dungeonconfig.compat.cloth;

import org.jetbrains.annotations.Nullable;

/**
 * Kept for call-site compatibility with Cloth Config. DungeonConfig does its
 * own serialization; a serializer only names the old file to migrate from.
 */
public interface ConfigSerializer<T extends ConfigData> {

    /**
     * The name of the file this config was saved as before the port, for the
     * engine to migrate from, or null.
     */
    @Nullable String legacyFileName();

    /** Cloth's shape: the serializer is constructed per config, inside register. */
    @FunctionalInterface
    interface Factory<T extends ConfigData> {
        ConfigSerializer<T> create(Config definition, Class<T> configClass);
    }
}
