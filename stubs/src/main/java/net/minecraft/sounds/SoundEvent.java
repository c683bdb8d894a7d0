/*
 * Stand-in for Minecraft's SoundEvent: a sound by its id. The stand-in's sounds are heard the same
 * wherever the player is, so it holds no range.
 */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
