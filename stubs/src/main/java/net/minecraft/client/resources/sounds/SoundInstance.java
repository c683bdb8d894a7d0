/*
 * Stand-in for Minecraft's SoundInstance: one sound to play: which sound event, on which volume
 * slider, and whether it may start while silent.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

public interface SoundInstance {
    /** The sound event this instance plays, looked up when it starts; null when there is none. */
    @Nullable WeighedSoundEvents getOrResolve(SoundManager manager);

    SoundSource getSource();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
