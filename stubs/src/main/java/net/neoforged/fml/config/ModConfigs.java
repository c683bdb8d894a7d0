/*
 * Stand-in for FML's ModConfigs: the registered config files by type, loaded and unloaded as the game
 * reaches them.
 */
package net.neoforged.fml.config;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfigs {
    private static final Map<ModConfig.Type, Set<ModConfig>> BY_TYPE = new EnumMap<>(ModConfig.Type.class);

    static {
        for (ModConfig.Type type : ModConfig.Type.values()) BY_TYPE.put(type, Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    private ModConfigs() {
    }

    public static Set<ModConfig> getConfigSet(ModConfig.Type type) {
        return BY_TYPE.get(type);
    }

    /** Adds a file; all but server files are read from their file at once. */
    public static void register(ModConfig config) {
        BY_TYPE.get(config.getType()).add(config);
        if (config.getType() != ModConfig.Type.SERVER && config.getSpec() instanceof ModConfigSpec spec) {
            spec.load(config.path());
        }
    }

    /** The server files, read from serverconfig/ when a world's server starts. */
    public static void loadServerConfigs() {
        for (ModConfig config : getConfigSet(ModConfig.Type.SERVER)) {
            if (config.getSpec() instanceof ModConfigSpec spec) spec.load(config.path());
        }
    }

    /** A server file as the server sent it, held in memory while the client is joined to it. */
    public static void acceptSynced(String fileName, String toml) {
        for (ModConfig config : getConfigSet(ModConfig.Type.SERVER)) {
            if (config.getFileName().equals(fileName) && config.getSpec() instanceof ModConfigSpec spec) spec.loadSynced(toml);
        }
    }

    public static void unloadServerConfigs() {
        for (ModConfig config : getConfigSet(ModConfig.Type.SERVER)) {
            if (config.getSpec() instanceof ModConfigSpec spec) spec.unload();
        }
    }
}
