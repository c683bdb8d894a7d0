/*
 * Stand-in for Minecraft's ServerLevel: a world on the server, with its players and entities. This
 * declares what the mods call on one; the world that keeps them extends it.
 */
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class ServerLevel extends Level implements ServerLevelAccessor {
    public abstract List<ServerPlayer> players();

    /** Adds a new entity to the world; false if it couldn't be. */
    public abstract boolean addFreshEntity(Entity entity);

    @Override
    public boolean isClientSide() {
        return false;
    }
}
