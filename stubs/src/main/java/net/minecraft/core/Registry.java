/*
 * Stand-in for Minecraft's Registry: game objects of one kind, each under its own Identifier, with
 * their holders and the tags the data on the class path gives them.
 */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T>, HolderLookup.RegistryLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable Identifier getKey(T value);

    @Nullable T getValue(@Nullable Identifier id);

    default Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Optional<Holder.Reference<T>> get(Identifier id);

    /** The holder of a registered value. */
    Holder<T> wrapAsHolder(T value);

    /** The holders in {@code tag}, from the tag files under data/ on the class path; none if there are none. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Adds {@code value} under {@code id} and returns it. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).add(id, value);
    }
}
