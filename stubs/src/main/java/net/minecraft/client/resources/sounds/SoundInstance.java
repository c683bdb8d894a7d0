/*
 * Stand-in for Minecraft's SoundInstance: one sound to play: which sound event and the sound it
 * resolved to, on which volume slider, how loud, whether it loops and whether it may start while
 * silent.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

public interface SoundInstance {
    /** The sound event this instance plays, looked up when it starts; null when there is none. */
    @Nullable WeighedSoundEvents getOrResolve(SoundManager manager);

    /** The sound event's id. */
    Identifier getLocation();

    /** The sound chosen when the instance was resolved; null before, or when it resolved to none. */
    @Nullable Sound getSound();

    SoundSource getSource();

    float getVolume();

    boolean isLooping();

    default boolean canStartSilent() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
