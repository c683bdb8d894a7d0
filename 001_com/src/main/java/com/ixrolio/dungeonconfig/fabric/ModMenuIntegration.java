/*
 * Gives Mod Menu two entry points. The mod's own entry opens the list of all configs, and each
 * other config's mod id opens that config's screen directly.
 */
package com.ixrolio.dungeonconfig.fabric;

import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Mod Menu integration: registers the central "Dungeon Configs" list and a
 * direct screen for every config except DungeonConfig's own.
 */
public final class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes in the parent screen, and the list screen returns to it.
        return DungeonConfigScreen::list;
    }

    @Override
    public Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        Map<String, ConfigScreenFactory<?>> factories = new HashMap<>();
        for (DungeonConfig config : DungeonConfigs.all()) {
            // The "dungeonconfig" id already opens the list screen, so no direct screen is made
            // for it.
            if (config.modId().equals("dungeonconfig")) continue;
            // Each lambda keeps its own config. If two configs share a mod id, the later one
            // replaces the earlier.
            factories.put(config.modId(), parent -> new DungeonConfigScreen(parent, config));
        }
        return factories;
    }
}
