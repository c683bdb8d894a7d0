/*
 * Stand-in for Minecraft's MappedRegistry: a registry kept in insertion order, ids both ways, one
 * holder per entry; its tags are read from data/ on the class path when first asked for.
 */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private @Nullable Map<Identifier, List<String>> tagFiles;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Entries can be added at any time in this stub, since it has no freeze; Minecraft's
     * MappedRegistry throws once it is frozen.
     */
    public synchronized Holder.Reference<T> add(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.identifier());
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public synchronized @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public synchronized boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return key.registry().equals(this.key.identifier()) ? get(key.identifier()) : Optional.empty();
    }

    @Override
    public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) throw new IllegalStateException("Not registered in " + key.identifier() + ": " + value);
        return holder;
    }

    @Override
    public synchronized Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        // Tag files are read once, on the first call, and then kept, so they are never reloaded;
        // in Minecraft, tags are bound to the registry when data packs load or reload.
        if (tagFiles == null) tagFiles = TagLoader.load("tags/" + key.identifier().getPath());
        List<Holder<T>> members = new ArrayList<>();
        collect(tag.location(), new HashSet<>(), members);
        return members;
    }

    /** Adds the members of a tag, following "#tag" references once each; ids not registered are left out. */
    private void collect(Identifier tag, Set<Identifier> seen, List<Holder<T>> members) {
        if (!seen.add(tag)) return;
        for (String entry : tagFiles.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                collect(Identifier.parse(entry.substring(1)), seen, members);
            } else {
                Holder.Reference<T> holder = byId.get(Identifier.parse(entry));
                if (holder != null && !members.contains(holder)) members.add(holder);
            }
        }
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        synchronized (this) {
            for (Holder.Reference<T> holder : byId.values()) values.add(holder.value());
        }
        return values.iterator();
    }
}
