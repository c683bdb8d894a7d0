/*
 * Stand-in for Minecraft's AgeableMob: a mob that has young.
 */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class AgeableMob extends Mob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** The young of this mob and {@code partner}, or null if they have none. */
    public abstract @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);
}
