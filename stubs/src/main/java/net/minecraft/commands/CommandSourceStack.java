/*
 * Stand-in for Minecraft's CommandSourceStack: who runs a command: its permission level (0-4; 4 for
 * the server's own console), where its replies go, and the server and world it runs on.
 */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final ServerLevel level;

    public CommandSourceStack(CommandSource source, int permissionLevel, MinecraftServer server, ServerLevel level) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.level = level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Sends the message to the source; the stand-in has no other operators to tell of it when asked to. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
