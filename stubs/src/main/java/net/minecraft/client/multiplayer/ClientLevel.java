/*
 * Stand-in for Minecraft's ClientLevel: the world as the client sees it. This declares what the mods
 * call on one; the client world extends it.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public abstract class ClientLevel extends Level {
    @Override
    public boolean isClientSide() {
        return true;
    }
}
