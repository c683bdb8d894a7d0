/*
 * Stand-in for Minecraft's SoundEvent: a sound by its id, heard over a fixed range or one that
 * grows with its volume.
 */
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
