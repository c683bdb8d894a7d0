/*
 * Stand-in for Minecraft's Mob: a living entity that spawns into the world with spawn data.
 */
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Sets the mob up as it first spawns; gives back the group data shared with the rest of its group. */
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnReason,
                                                  @Nullable SpawnGroupData groupData) {
        return groupData;
    }
}
