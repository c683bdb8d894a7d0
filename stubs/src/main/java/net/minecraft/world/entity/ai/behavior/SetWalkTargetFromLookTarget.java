/*
 * Stand-in for Minecraft's SetWalkTargetFromLookTarget: the behaviour of walking to what the mob looks at.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;

public final class SetWalkTargetFromLookTarget {
    private SetWalkTargetFromLookTarget() {
    }

    public static OneShot<LivingEntity> create(float speedModifier, int closeEnoughDistance) {
        return new OneShot<>("SetWalkTargetFromLookTarget", speedModifier, closeEnoughDistance);
    }
}
