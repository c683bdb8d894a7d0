/*
 * Stand-in for Minecraft's Abilities: what a player may do, such as build instantly (creative).
 */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
