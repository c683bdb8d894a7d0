/*
 * Keeps one registry of DungeonConfig objects keyed by mod id, in the order they were registered.
 * Each method synchronizes on the class, and the list methods return fresh copies, so callers may
 * sort or change them without touching the registry.
 */
package com.ixrolio.dungeonconfig.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class DungeonConfigs {
    private static final Map<String, DungeonConfig> CONFIGS = new LinkedHashMap<>();

    private DungeonConfigs() {
    }

    static synchronized void register(DungeonConfig config) {
        // A second config for the same mod id throws, leaving the first one registered.
        if (CONFIGS.containsKey(config.modId())) {
            throw new IllegalStateException("A Dungeon Config for " + config.modId() + " is already registered");
        }
        CONFIGS.put(config.modId(), config);
    }

    public static synchronized List<DungeonConfig> all() {
        return new ArrayList<>(CONFIGS.values());
    }

    public static synchronized List<DungeonConfig> forList() {
        List<DungeonConfig> list = new ArrayList<>(CONFIGS.values());
        // Ordering ignores case, and List.sort is stable, so equal names keep registration order.
        list.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
        return list;
    }

    /** Releases any world-scoped held value of every registered config. */
    public static synchronized void releaseWorldRestartValues() {
        for (DungeonConfig config : CONFIGS.values()) {
            for (ConfigEntry<?> entry : config.entries()) {
                entry.releaseHeldValue(RestartType.WORLD);
            }
        }
    }

    public static synchronized @Nullable DungeonConfig get(String modId) {
        return CONFIGS.get(modId);
    }
}
