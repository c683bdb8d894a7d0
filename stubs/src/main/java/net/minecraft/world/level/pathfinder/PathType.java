/*
 * Stand-in for Minecraft's PathType: what a spot is to a walking mob planning a path.
 */
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED,
    OPEN,
    WATER,
    WATER_BORDER,
    LAVA
}
