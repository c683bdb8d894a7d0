/*
 * Stand-in for Minecraft's EntitySpawnReason: why an entity is being made.
 */
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD,
    BREEDING,
    NATURAL,
    COMMAND,
    /** Made from another entity, as a frog from a tadpole. */
    CONVERSION
}
