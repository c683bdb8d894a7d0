/*
 * Stand-in for Minecraft's BehaviorUtils: questions behaviours ask about a mob.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class BehaviorUtils {
    private BehaviorUtils() {
    }

    /** Whether the mob has a partner it is breeding with. */
    public static boolean isBreeding(LivingEntity entity) {
        return entity.getBrain().hasMemoryValue(MemoryModuleType.BREED_TARGET);
    }
}
