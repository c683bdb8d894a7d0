/*
 * Stand-in for Minecraft's MemoryModuleType: a kind of thing a brain remembers, with the type of its value.
 */
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> NEAREST_ATTACKABLE = new MemoryModuleType<>("nearest_attackable");
    /** Where the mob is walking to. */
    public static final MemoryModuleType<BlockPos> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<AgeableMob> BREED_TARGET = new MemoryModuleType<>("breed_target");
    public static final MemoryModuleType<Unit> LONG_JUMP_MID_JUMP = new MemoryModuleType<>("long_jump_mid_jump");
    public static final MemoryModuleType<Unit> IS_IN_WATER = new MemoryModuleType<>("is_in_water");
    public static final MemoryModuleType<Unit> IS_PREGNANT = new MemoryModuleType<>("is_pregnant");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
