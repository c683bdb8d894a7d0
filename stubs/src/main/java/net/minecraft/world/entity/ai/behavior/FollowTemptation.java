/*
 * Stand-in for Minecraft's FollowTemptation: the behaviour of following a player holding food the mob
 * likes, at a speed given by the mob.
 */
package net.minecraft.world.entity.ai.behavior;

import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class FollowTemptation implements BehaviorControl<Mob> {
    private final Function<LivingEntity, Float> speedModifier;

    public FollowTemptation(Function<LivingEntity, Float> speedModifier) {
        this.speedModifier = speedModifier;
    }

    public Function<LivingEntity, Float> speedModifier() {
        return speedModifier;
    }

    @Override
    public String debugString() {
        return "FollowTemptation";
    }
}
