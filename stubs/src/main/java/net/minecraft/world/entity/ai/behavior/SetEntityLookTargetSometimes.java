/*
 * Stand-in for Minecraft's SetEntityLookTargetSometimes: the behaviour of now and then looking at a
 * nearby entity of a type.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;

public final class SetEntityLookTargetSometimes {
    private SetEntityLookTargetSometimes() {
    }

    public static OneShot<LivingEntity> create(EntityType<?> type, float maxDistance, UniformInt interval) {
        return new OneShot<>("SetEntityLookTargetSometimes", type, maxDistance, interval);
    }
}
