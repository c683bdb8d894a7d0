/*
 * Stand-in for Minecraft's TryLaySpawnOnFluidNearLand: the behaviour of laying a spawn block on fluid next to land.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;
import net.minecraft.world.level.block.Block;

public final class TryLaySpawnOnFluidNearLand {
    private TryLaySpawnOnFluidNearLand() {
    }

    public static OneShot<LivingEntity> create(Block spawnBlock) {
        return new OneShot<>("TryLaySpawnOnFluidNearLand", spawnBlock);
    }
}
