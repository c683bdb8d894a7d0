/*
 * Stand-in for Minecraft's SpawnPlacementType: where a kind of mob may be placed as it spawns.
 */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

@FunctionalInterface
public interface SpawnPlacementType {
    boolean isSpawnPositionOk(BlockGetter level, BlockPos pos, EntityType<?> type);
}
