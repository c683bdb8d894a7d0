/*
 * Stand-in for Minecraft's RunOne: runs one of several behaviours, picked by weight, while the
 * memory conditions hold.
 */
package net.minecraft.world.entity.ai.behavior;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Unlike Minecraft's RunOne, this never checks its conditions or picks and runs a behaviour; it
 * only holds them for debugString.
 */
public class RunOne<E extends LivingEntity> implements BehaviorControl<E> {
    private final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final List<Pair<? extends BehaviorControl<? super E>, Integer>> weightedBehaviors;

    public RunOne(List<Pair<? extends BehaviorControl<? super E>, Integer>> weightedBehaviors) {
        this(Map.of(), weightedBehaviors);
    }

    public RunOne(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, List<Pair<? extends BehaviorControl<? super E>, Integer>> weightedBehaviors) {
        this.entryCondition = Map.copyOf(entryCondition);
        this.weightedBehaviors = List.copyOf(weightedBehaviors);
    }

    @Override
    public String debugString() {
        StringBuilder out = new StringBuilder("RunOne" + entryCondition + "[");
        for (Pair<? extends BehaviorControl<? super E>, Integer> behavior : weightedBehaviors) {
            out.append(behavior.getFirst().debugString()).append('x').append(behavior.getSecond()).append(' ');
        }
        return out.toString().trim() + "]";
    }
}
