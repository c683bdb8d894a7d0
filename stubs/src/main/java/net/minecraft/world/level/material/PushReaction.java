/*
 * Stand-in for Minecraft's PushReaction: how a block reacts to being pushed.
 */
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    IGNORE
}
