/*
 * Fabric server entry that runs the shared mod setup and then hands Fabric events to ConfigSync.
 * Joining players and server start and stop all go to ConfigSync, which keeps the sync state.
 */
package com.ixrolio.dungeonconfig.fabric;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.network.ConfigSync;
import com.ixrolio.dungeonconfig.network.SyncPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/** Fabric server entry: payload registration, the join-time sync hook and server lifecycle tracking. */
public final class DungeonConfigFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        DungeonConfigMod.init();

        // A payload type must be registered as clientbound before it can be sent. The client entry
        // registers the receiver for the same type.
        PayloadTypeRegistry.clientboundPlay().register(SyncPayload.TYPE, SyncPayload.STREAM_CODEC);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> ConfigSync.playerJoined(handler.getPlayer()));

        ServerLifecycleEvents.SERVER_STARTED.register(ConfigSync::serverStarted);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ConfigSync.serverStopped());
    }
}
