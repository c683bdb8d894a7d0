/*
 * Stand-in for Minecraft's MobCategory: the spawn category of a kind of mob.
 */
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
