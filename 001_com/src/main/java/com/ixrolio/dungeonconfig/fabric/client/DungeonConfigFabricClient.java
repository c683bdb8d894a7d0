/*
 * Fabric client entry that sends sync payloads and connection changes to ConfigSync. It also turns
 * on the OneConfig listing, which does nothing unless that mod is loaded.
 */
package com.ixrolio.dungeonconfig.fabric.client;

import com.ixrolio.dungeonconfig.fabric.compat.oneconfig.OneConfigCompat;
import com.ixrolio.dungeonconfig.network.ConfigSync;
import com.ixrolio.dungeonconfig.network.SyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Fabric client entry: payload reception, connection tracking and the OneConfig integration. */
public final class DungeonConfigFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(SyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> ConfigSync.received(payload)));

        // Passes true only for a remote server and false for the integrated single-player server.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ConfigSync.clientJoined(!client.isLocalServer()));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ConfigSync.clientLeft());

        OneConfigCompat.init();
    }
}
