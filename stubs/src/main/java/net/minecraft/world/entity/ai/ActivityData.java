/*
 * Stand-in for Minecraft's ActivityData: an activity of a brain, its behaviours by priority and the
 * memory conditions it runs under.
 */
package net.minecraft.world.entity.ai;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.schedule.Activity;

/**
 * Holds an activity, its behaviours by priority and its memory conditions; create only calls the
 * constructor.
 */
public record ActivityData<E extends LivingEntity>(
        Activity activity,
        ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> behaviors,
        ImmutableSet<Pair<MemoryModuleType<?>, MemoryStatus>> conditions) {
    public static <E extends LivingEntity> ActivityData<E> create(
            Activity activity,
            ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> behaviors,
            ImmutableSet<Pair<MemoryModuleType<?>, MemoryStatus>> conditions) {
        return new ActivityData<>(activity, behaviors, conditions);
    }
}
