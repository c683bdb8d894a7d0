/*
 * Stand-in for Minecraft's ServerPlayer: a player as the server sees it, with its connection.
 */
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final String name;
    public ServerGamePacketListenerImpl connection;

    /** A player who has joined; it is placed in a world once the server keeps one. */
    public ServerPlayer(String name) {
        super(null);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }
}
