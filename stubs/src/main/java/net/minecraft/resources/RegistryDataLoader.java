/*
 * Stand-in for Minecraft's RegistryDataLoader: builds the registries that come from data, reading
 * each entry from data/<namespace>/<registry>/<path>.json on the class path, and returns them with
 * the built-in ones.
 */
package net.minecraft.resources;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.level.biome.Biome;

import standin.ClassPathFiles;

public final class RegistryDataLoader {
    /** The registries loaded from data, with the codec of their entries. */
    private static final List<RegistryData<?>> DATA = List.of(
            new RegistryData<>(Registries.FROG_VARIANT, FrogVariant.DIRECT_CODEC),
            new RegistryData<>(Registries.BIOME, Biome.DIRECT_CODEC));

    private record RegistryData<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {
        Registry<T> load() {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            String folder = key.identifier().getPath() + "/";
            ClassPathFiles.forEach("data", (name, file) -> {
                int slash = name.indexOf('/');
                String inside = name.substring(slash + 1);
                if (slash < 0 || !inside.startsWith(folder) || !inside.endsWith(".json")) return;
                Identifier id = Identifier.fromNamespaceAndPath(name.substring(0, slash),
                        inside.substring(folder.length(), inside.length() - ".json".length()));
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    // The first file found for an id wins, and a bad entry throws at once;
                    // Minecraft lets a later data pack replace an entry and gathers every entry's
                    // error before failing.
                    if (!registry.containsKey(id)) registry.add(id, codec.parse(JsonParser.parseReader(reader)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Couldn't read " + key.identifier() + " entry " + id + ": " + e.getMessage(), e);
                }
            });
            return registry;
        }
    }

    private RegistryDataLoader() {
    }

    /** The built-in registries and those read from data now. */
    public static RegistryAccess load() {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        // Only frog variants and biomes are read from data here, where Minecraft reads every
        // data-driven registry.
        for (RegistryData<?> data : DATA) registries.add(data.load());
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }
}
