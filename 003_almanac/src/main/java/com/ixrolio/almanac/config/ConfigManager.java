/*
 * The other mods' configs that /almanac reload can reload by name: the entries of
 * Constants.CONFIG_ENTRIES.
 */
package com.ixrolio.almanac.config;

import com.ixrolio.almanac.Constants;

import java.io.IOException;
import java.util.List;

public final class ConfigManager {
    private ConfigManager() {
    }

    /** The names of the configs, sorted. */
    public static List<String> getConfigEntryNames() {
        return Constants.CONFIG_ENTRIES.keySet().stream().sorted().toList();
    }

    /** Rereads the named config from its file; a name with no config is an error. */
    public static void reloadConfig(String name) throws IOException {
        ConfigEntry<?> entry = Constants.CONFIG_ENTRIES.get(name);
        if (entry == null) throw new IllegalArgumentException("No config is named " + name);
        entry.reload();
    }
}
