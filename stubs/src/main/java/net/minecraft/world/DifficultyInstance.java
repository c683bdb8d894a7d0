/*
 * Stand-in for Minecraft's DifficultyInstance: how hard the game is at a place; handed to mobs as
 * they spawn.
 */
package net.minecraft.world;

public class DifficultyInstance {
}
