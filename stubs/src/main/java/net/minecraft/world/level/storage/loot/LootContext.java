/*
 * Stand-in for Minecraft's LootContext: what a loot table is rolled with (the values of its
 * context and a random source).
 */
package net.minecraft.world.level.storage.loot;

import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;

import org.jetbrains.annotations.Nullable;

public class LootContext {
    private final Map<ContextKey<?>, Object> params;
    private final RandomSource random;

    public LootContext(Map<ContextKey<?>, Object> params, RandomSource random) {
        this.params = Map.copyOf(params);
        this.random = random;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getOptional(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public RandomSource getRandom() {
        return random;
    }
}
