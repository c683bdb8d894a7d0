/*
 * Stand-in for Minecraft's Unit: the one value of a memory that is only there or not.
 */
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
