/*
 * Stand-in for Minecraft's MemoryStatus: whether a memory must hold a value or not.
 */
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT,
    VALUE_ABSENT
}
