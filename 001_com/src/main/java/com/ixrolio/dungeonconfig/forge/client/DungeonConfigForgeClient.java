/*
 * Sets up the client side: it registers this mod's own config button, reports world joins and
 * leaves to ConfigSync, and after client setup adds config screens for other mods. init must
 * receive the mod event bus, because setup events fire there while the join and leave events use
 * the global bus. registerScreens is queued onto the main thread once client setup fires.
 */
package com.ixrolio.dungeonconfig.forge.client;

import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;
import com.ixrolio.dungeonconfig.network.ConfigSync;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class DungeonConfigForgeClient {

    /**
     * The class only holds static methods and is never instantiated.
     */
    private DungeonConfigForgeClient() {}

    public static void init(IEventBus modBus) {
        // our own settings button
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (minecraft, parent) -> DungeonConfigScreen.list(parent)));

        // track joining and leaving worlds; remote when the server isn't running in this client
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) ->
                ConfigSync.clientJoined(!Minecraft.m_91087_().m_91090_()));
        // Leaving is reported with no flag, so ConfigSync must keep whatever the matching join
        // told it.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
                ConfigSync.clientLeft());

        // each mod gets its own settings button in its config menu
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(
                DungeonConfigForgeClient::registerScreens));
    }

    /**
     * Gives every other registered mod a config screen, unless it already provides its own
     * factory.
     */
    private static void registerScreens() {
        // Each config is handled on its own, so a mod with a config but no loaded container is
        // simply skipped.
        for (DungeonConfig config : DungeonConfigs.all()) {
            // This mod already got the list screen in init, so it is never given a single-config
            // screen.
            if (config.modId().equals("dungeonconfig")) continue;

            ModList.get().getModContainerById(config.modId()).ifPresent(container -> {
                // A mod that already provides its own factory keeps it and gets nothing added.
                if (container.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class)
                        .isEmpty()) {
                    // The lambda captures this loop's config, so each mod's button opens a screen
                    // for that mod's config only.
                    container.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                            () -> new ConfigScreenHandler.ConfigScreenFactory(
                                    (minecraft, parent) -> new DungeonConfigScreen(parent, config)));
                }
            });
        }
    }
}
