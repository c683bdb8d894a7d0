/*
 * Stand-in for Minecraft's BehaviorControl: one behaviour of a brain. The stand-in behaviours hold
 * what they were made with; the world runs them.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;

public interface BehaviorControl<E extends LivingEntity> {
    /** The behaviour and what it was made with, for logs and debugging. */
    String debugString();
}
