/*
 * Stand-in for Minecraft's DamageType: a kind of damage, named for its death message.
 */
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
