/*
 * Stand-in for Minecraft's Biome: a kind of place in the world, read from
 * data/<namespace>/worldgen/biome/<name>.json; biomes are told apart by their keys and tags, and the
 * stand-in's hold nothing more.
 */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

public final class Biome {
    public static final Codec<Biome> DIRECT_CODEC = json -> {
        if (!json.isJsonObject()) throw new IllegalArgumentException("not an object: " + json);
        return new Biome();
    };
}
