/*
 * Stand-in for Minecraft's Brain: a mob's sensors, activities and memories. A Provider makes the
 * brain of each new mob from the mob itself.
 */
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps copied sensor and activity lists and a map of memories, whose values never expire here.
 */
public class Brain<E extends LivingEntity> {
    private final List<SensorType> sensors;
    private final List<ActivityData<E>> activities;
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    private Brain(List<SensorType> sensors, List<ActivityData<E>> activities) {
        this.sensors = List.copyOf(sensors);
        this.activities = List.copyOf(activities);
    }

    public static <E extends LivingEntity> Provider<E> provider(List<SensorType> sensors, Function<E, List<ActivityData<E>>> activities) {
        return new Provider<>(sensors, activities);
    }

    public List<SensorType> getSensors() {
        return sensors;
    }

    public List<ActivityData<E>> getActivities() {
        return activities;
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // Any memory type can be read here; Minecraft's brain throws for a type it was not made
        // with.
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, value);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public static final class Provider<E extends LivingEntity> {
        private final List<SensorType> sensors;
        private final Function<E, List<ActivityData<E>>> activities;

        private Provider(List<SensorType> sensors, Function<E, List<ActivityData<E>>> activities) {
            this.sensors = sensors;
            this.activities = activities;
        }

        public Brain<E> makeBrain(E body, Packed packed) {
            // The saved memories in packed are ignored, so each brain starts empty.
            return new Brain<>(sensors, activities.apply(body));
        }
    }

    /** A brain's memories as saved with the mob; a new mob's is empty. */
    public record Packed() {
    }
}
