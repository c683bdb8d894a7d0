/*
 * Stand-in for NeoForge's PacketDistributor: sends payloads to players.
 */
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * This stub takes a single payload, while NeoForge's sendToPlayer also accepts further
     * payloads to send together.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }
}
