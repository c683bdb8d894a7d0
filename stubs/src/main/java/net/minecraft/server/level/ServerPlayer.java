/*
 * Stand-in for Minecraft's ServerPlayer: a player as the server sees it, in its world, with its game
 * mode and, once joined, its connection.
 */
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;
    public ServerGamePacketListenerImpl connection;

    /** A player in {@code level}: one who has joined, or one the host put there. */
    public ServerPlayer(ServerLevel level, String name) {
        super(level);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** Creative players build instantly; spectators only look on. */
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** The player's own client moves it, not the server. */
    @Override
    protected void aiStep() {
    }
}
