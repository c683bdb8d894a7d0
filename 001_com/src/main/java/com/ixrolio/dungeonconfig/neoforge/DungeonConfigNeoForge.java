/*
 * Connects the mod to NeoForge: the constructor runs shared init, registers one server-to-client
 * sync payload on the mod bus, and routes player login and server start/stop events from the game
 * bus to ConfigSync.
 */
package com.ixrolio.dungeonconfig.neoforge;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.network.ConfigSync;
import com.ixrolio.dungeonconfig.network.SyncPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** NeoForge entry point: payload registration and the connection/server events that drive config sync. */
@Mod("dungeonconfig")
public final class DungeonConfigNeoForge {

    public DungeonConfigNeoForge(IEventBus modBus) {
        // Shared init runs before any listener is attached.
        DungeonConfigMod.init();

        modBus.addListener(DungeonConfigNeoForge::registerPayloads);

        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // Only ServerPlayer instances are synced; other entities fail the pattern match and
            // are ignored.
            if (event.getEntity() instanceof ServerPlayer player) ConfigSync.playerJoined(player);
        });
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> ConfigSync.serverStarted(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> ConfigSync.serverStopped());
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection proceed when the other side lacks this channel.
        PayloadRegistrar registrar = event.registrar("dungeonconfig").optional();
        // enqueueWork moves handling from the network thread to the main game thread.
        registrar.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ConfigSync.received(payload)));
    }
}
