/*
 * Stand-in for Minecraft's BehaviorBuilder: builds behaviours from parts.
 */
package net.minecraft.world.entity.ai.behavior.declarative;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;

public final class BehaviorBuilder {
    private BehaviorBuilder() {
    }

    /** A behaviour that succeeds when {@code predicate} holds for the mob. */
    public static <E extends LivingEntity> OneShot<E> triggerIf(Predicate<E> predicate) {
        return new OneShot<>("TriggerIf", predicate);
    }
}
