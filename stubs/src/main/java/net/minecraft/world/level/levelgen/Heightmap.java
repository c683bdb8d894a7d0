/*
 * Stand-in for Minecraft's Heightmap: the kinds of surface height a world keeps per column.
 */
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** The highest block that blocks motion, leaves not counted. */
        MOTION_BLOCKING_NO_LEAVES
    }
}
