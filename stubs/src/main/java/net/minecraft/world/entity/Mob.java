/*
 * Stand-in for Minecraft's Mob: a living entity that spawns into the world with spawn data, that a
 * player can use the item in their hand on, and that saves as a living entity does.
 */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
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

    /** A player uses the item in their main hand on the mob; true if the mob did something with it. */
    public boolean interact(Player player) {
        return false;
    }

    /** A mob saves what a living entity does; mods hook here to save data of their own. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }
}
