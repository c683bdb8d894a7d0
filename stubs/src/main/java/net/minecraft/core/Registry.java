/*
 * Stand-in for Minecraft's Registry: game objects of one kind, each under its own Identifier.
 */
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    @Nullable Identifier getKey(T value);

    @Nullable T getValue(@Nullable Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    /** Adds {@code value} under {@code id} and returns it. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
