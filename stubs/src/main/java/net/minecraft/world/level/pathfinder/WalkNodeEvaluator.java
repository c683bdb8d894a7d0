/*
 * Stand-in for Minecraft's WalkNodeEvaluator: classes the spots a walking mob's path may cross.
 */
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;

public class WalkNodeEvaluator {
    /** What the spot at x, y, z is to {@code mob}: water, lava, blocked, next to water, or open. */
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        BlockGetter level = context.level();
        BlockPos pos = new BlockPos(x, y, z);
        FluidState fluid = level.getFluidState(pos);
        if (fluid.is(FluidTags.WATER)) return PathType.WATER;
        if (fluid.is(FluidTags.LAVA)) return PathType.LAVA;
        if (level.getBlockState(pos).canOcclude()) return PathType.BLOCKED;
        for (Direction direction : Direction.values()) {
            if (level.getFluidState(pos.relative(direction)).is(FluidTags.WATER)) return PathType.WATER_BORDER;
        }
        return PathType.OPEN;
    }
}
