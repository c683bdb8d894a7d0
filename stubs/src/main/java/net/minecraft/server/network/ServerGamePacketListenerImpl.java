/*
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of one player's connection.
 */
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Whether the player's client receives payloads of this type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.remoteChannels.contains(type.id());
    }

    public void send(CustomPacketPayload payload) {
        connection.send(payload);
    }
}
