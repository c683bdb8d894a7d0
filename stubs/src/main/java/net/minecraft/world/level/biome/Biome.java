/*
 * Stand-in for Minecraft's Biome: a kind of place in the world; biomes are told apart by their keys
 * and tags.
 */
package net.minecraft.world.level.biome;

public final class Biome {
}
