/*
 * Stand-in for Mod Menu (another mod): finds a mod's config screen among the "modmenu" entry points of the
 * loaded mods, the mod's own entry point first, then the screens other mods provide for it.
 */
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

import standin.host.Console;

public final class ModMenu {
    /** Every "modmenu" entry point, with the id of the mod that lists it; created at Mod Menu's client start. */
    private static @Nullable Map<ModMenuApi, String> entrypoints;

    private ModMenu() {
    }

    /** Mod Menu's own client start, after the mods' client entry points: it takes every "modmenu" entry point. */
    public static void onInitializeClient() {
        entrypoints();
    }

    public static boolean hasConfigScreen(String modId) {
        return factory(modId) != null;
    }

    public static @Nullable Screen getConfigScreen(String modId, Screen parent) {
        ConfigScreenFactory<?> factory = factory(modId);
        return factory == null ? null : factory.create(parent);
    }

    private static @Nullable ConfigScreenFactory<?> factory(String modId) {
        Map<ModMenuApi, String> apis = entrypoints();
        for (Map.Entry<ModMenuApi, String> api : apis.entrySet()) {
            ConfigScreenFactory<?> own = api.getValue().equals(modId) ? api.getKey().getModConfigScreenFactory() : null;
            if (own != null) return own;
        }
        for (ModMenuApi api : apis.keySet()) {
            ConfigScreenFactory<?> provided = api.getProvidedConfigScreenFactories().get(modId);
            if (provided != null) return provided;
        }
        return null;
    }

    private static synchronized Map<ModMenuApi, String> entrypoints() {
        if (entrypoints == null) {
            FabricLoader loader = FabricLoader.getInstance();
            entrypoints = new LinkedHashMap<>();
            for (ModMenuApi api : loader.getEntrypoints("modmenu", ModMenuApi.class)) {
                for (ModContainer mod : loader.getAllMods()) {
                    if (mod.getMetadata().getEntrypoints("modmenu").contains(api.getClass().getName())) {
                        entrypoints.put(api, mod.getMetadata().getId());
                        Console.out("Entry point modmenu: " + api.getClass().getName());
                        break;
                    }
                }
            }
        }
        return entrypoints;
    }
}
