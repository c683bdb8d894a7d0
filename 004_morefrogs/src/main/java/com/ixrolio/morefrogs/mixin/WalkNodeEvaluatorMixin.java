/*
 * Makes mobs that walk and are not fire immune treat super hot water as lava when planning paths.
 * It changes only nodes that vanilla has already classed as water or water border, and it checks
 * the fluid at the node's own position.
 */
package com.ixrolio.morefrogs.mixin;

import com.ixrolio.morefrogs.fluids.SuperHotWaterFluid;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorMixin {

    @ModifyReturnValue(method = "getPathTypeOfMob", at = @At("RETURN"))
    private PathType morefrogs$avoidSuperHotWater(PathType original, PathfindingContext context,
                                                  int x, int y, int z, Mob mob) {
        if (original != PathType.WATER && original != PathType.WATER_BORDER) return original;
        // Fire-immune mobs keep the plain water type, so they still path through super hot water.
        if (mob.fireImmune()) return original;
        BlockPos pos = new BlockPos(x, y, z);
        // Reporting LAVA makes the pathfinder give these nodes lava's cost, so non-fire-immune
        // mobs route around super hot water.
        return SuperHotWaterFluid.is(context.level().getFluidState(pos)) ? PathType.LAVA : original;
    }
}
