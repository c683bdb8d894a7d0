/*
 * Stand-in for Minecraft's SpawnGroupData: what the mobs of one spawned group share.
 */
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
