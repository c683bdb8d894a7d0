/*
 * Stand-in for Minecraft's CommandSource: where the replies to a command go (a player's chat, the
 * server's console).
 */
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
