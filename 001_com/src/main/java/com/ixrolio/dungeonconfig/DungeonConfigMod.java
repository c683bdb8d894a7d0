/*
 * Builds the mod's one config and registers its title-screen button toggle when the class
 * initializes. init then loads stored values once, after that entry already exists.
 */
package com.ixrolio.dungeonconfig;

import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DungeonConfigMod {
    public static final String MOD_ID = "dungeonconfig";
    public static final Logger LOGGER = LoggerFactory.getLogger("DungeonConfig");

    public static final DungeonConfig CONFIG = DungeonConfig.builder(MOD_ID)
            .displayName("Dungeon Config")
            .build();

    public static final ConfigEntry<Boolean> TITLE_BUTTON = CONFIG.addBoolean("titleScreenButton", "General", true,
            "Show the Dungeon Configs button next to Singleplayer on the title screen");

    private static boolean initialized;

    private DungeonConfigMod() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set before load, under the class lock, so repeat calls return at once; if
        // load throws, later calls still skip it.
        initialized = true;
        CONFIG.load();
    }
}
