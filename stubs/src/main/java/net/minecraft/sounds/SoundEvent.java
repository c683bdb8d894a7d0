/*
 * Stand-in for Minecraft's SoundEvent: a kind of sound, by the id its sounds are listed under.
 */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
