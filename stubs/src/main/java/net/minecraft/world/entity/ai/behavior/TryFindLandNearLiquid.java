/*
 * Stand-in for Minecraft's TryFindLandNearLiquid: the behaviour of heading for land next to a liquid.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;
import net.minecraft.world.level.material.Fluid;

public final class TryFindLandNearLiquid {
    private TryFindLandNearLiquid() {
    }

    public static OneShot<Mob> create(int range, float speedModifier, TagKey<Fluid> liquids) {
        return new OneShot<>("TryFindLandNearLiquid", range, speedModifier, liquids);
    }
}
