/*
 * Stand-in for Mod Menu's ModMenuApi (another mod): what a mod's "modmenu" entry point hands Mod Menu, its own
 * config screen and the screens it provides for other mods, by their mod id.
 */
package com.terraformersmc.modmenu.api;

import java.util.Map;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return null;
    }

    default Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        return Map.of();
    }
}
