/*
 * Stand-in for Minecraft's LootTable: what drops from a block or mob; loot tables are told apart by
 * their keys.
 */
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
