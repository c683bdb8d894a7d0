/*
 * Bootstraps the mod on Forge: it runs the shared init, registers the one sync message on the
 * channel, and forwards player login and server start and stop events to ConfigSync. Received
 * payloads go from the network handler to ConfigSync on the game thread. Client-only wiring is
 * started last and only on the client distribution.
 */
package com.ixrolio.dungeonconfig.forge;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.forge.client.DungeonConfigForgeClient;
import com.ixrolio.dungeonconfig.network.ConfigSync;
import com.ixrolio.dungeonconfig.network.SyncPayload;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("dungeonconfig")
public final class DungeonConfigForge {

    /**
     * The channel carrying config sync payloads; any protocol version is accepted on both sides.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(SyncPayload.ID)
            .networkProtocolVersion(() -> "1")
            .clientAcceptedVersions(version -> true)
            .serverAcceptedVersions(version -> true)
            .simpleChannel();

    public DungeonConfigForge() {
        DungeonConfigMod.init();

        // Message id 0 is the channel's only registration, so any new message needs a different
        // id. The direction restriction means payloads travel from server to client only.
        CHANNEL.registerMessage(0, SyncPayload.class, SyncPayload::write, SyncPayload::read,
                (payload, context) -> {
                    // The handler runs on the network thread, so enqueueWork defers applying the
                    // payload to the main game thread.
                    context.get().enqueueWork(() -> ConfigSync.received(payload));
                    // Marking the packet handled keeps Forge from treating it as unprocessed.
                    context.get().setPacketHandled(true);
                },
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // sync whenever a player joins a server we control - integrated or dedicated
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            // The event entity is any Player, and only server-side players are sent a sync.
            if (event.getEntity() instanceof ServerPlayer player) ConfigSync.playerJoined(player);
        });

        // track the server running in this process
        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent event) ->
                ConfigSync.serverStarted(event.getServer()));
        // This is paired with the started listener so ConfigSync knows when the tracked server is
        // gone.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent event) ->
                ConfigSync.serverStopped());

        // The nested supplier means the client class is only loaded on the client, so a dedicated
        // server never resolves it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DungeonConfigForgeClient.init(
                FMLJavaModLoadingContext.get().getModEventBus()));
    }
}
