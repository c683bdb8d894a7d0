/*
 * Stand-in for Minecraft's StartAttacking: the behaviour of picking a target to attack when allowed.
 */
package net.minecraft.world.entity.ai.behavior;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;

public final class StartAttacking {
    private StartAttacking() {
    }

    /**
     * Unlike Minecraft's, this behaviour never tests canAttack or looks for a target.
     */
    public static <E extends Mob> OneShot<E> create(StartAttackingCondition<E> canAttack, TargetFinder<E> targetFinder) {
        return new OneShot<>("StartAttacking", canAttack, targetFinder);
    }

    @FunctionalInterface
    public interface StartAttackingCondition<E> {
        boolean test(ServerLevel level, E body);
    }

    @FunctionalInterface
    public interface TargetFinder<E> {
        Optional<? extends LivingEntity> get(ServerLevel level, E body);
    }
}
