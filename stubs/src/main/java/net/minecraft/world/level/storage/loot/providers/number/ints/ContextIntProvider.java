/*
 * Stand-in for Minecraft's ContextIntProvider: a whole number given by data, such as a fuel's burn
 * time; items name one by its key.
 */
package net.minecraft.world.level.storage.loot.providers.number.ints;

public interface ContextIntProvider {
}
