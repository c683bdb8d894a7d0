/*
 * Sets up the client side on NeoForge. Construction starts the optional media self-test, gives
 * this mod a config screen that lists every config, adds NeoForge's configs to the external config
 * source, and ties ConfigSync to login and logout. After client setup, every other mod with a
 * DungeonConfig that lacks its own config screen is given one.
 */
package com.ixrolio.dungeonconfig.neoforge.client;

import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.client.ExternalConfigs;
import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;
import com.ixrolio.dungeonconfig.client.ui.DungeonsMediaSelfTest;
import com.ixrolio.dungeonconfig.neoforge.compat.NeoForgeConfigBridge;
import com.ixrolio.dungeonconfig.network.ConfigSync;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/** NeoForge client glue: config-screen extension points plus server-sync handshake events. */
@Mod(value = "dungeonconfig", dist = Dist.CLIENT)
public final class DungeonConfigNeoForgeClient {

    public DungeonConfigNeoForgeClient(IEventBus modBus, ModContainer container) {
        DungeonsMediaSelfTest.startIfAsked();
        // This mod's own entry opens the list of all configs rather than any single config.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (client, parent) -> DungeonConfigScreen.list(parent));

        // NeoForgeConfigBridge::collect is registered as a source of external configs; it is not
        // run at this point.
        ExternalConfigs.register(NeoForgeConfigBridge::collect);

        // Passes true only for a remote server, and false when the integrated server is running.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class,
                e -> ConfigSync.clientJoined(!Minecraft.getInstance().isLocalServer()));
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                e -> ConfigSync.clientLeft());

        // enqueueWork defers the registration to the main thread instead of running it inside the
        // parallel setup event.
        modBus.addListener(FMLClientSetupEvent.class,
                e -> e.enqueueWork(DungeonConfigNeoForgeClient::registerScreens));
    }

    private static void registerScreens() {
        for (DungeonConfig config : DungeonConfigs.all()) {
            // Skipped because the constructor has already given this mod the list screen.
            if (config.modId().equals("dungeonconfig")) {
                continue;
            }
            // Configs whose mod id is not loaded produce an empty Optional and are left out.
            ModList.get().getModContainerById(config.modId()).ifPresent(mod -> {
                // A mod that already provides a config screen keeps it; only mods without one get
                // a DungeonConfigScreen for their config.
                if (mod.getCustomExtension(IConfigScreenFactory.class).isEmpty()) {
                    mod.registerExtensionPoint(
                            IConfigScreenFactory.class,
                            (client, parent) -> new DungeonConfigScreen(parent, config));
                }
            });
        }
    }
}
