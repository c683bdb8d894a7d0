/*
 * Stand-in for Minecraft's AbstractSoundInstance: a sound instance of a sound event id, with its
 * volume, looping and attenuation; when it is resolved, the sound it plays is picked from its sound
 * event's sounds with its random source.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected @Nullable Sound sound;
    protected final SoundSource source;
    protected final Identifier identifier;
    protected final RandomSource random;
    protected float volume = 1f;
    protected boolean looping;
    protected boolean relative;
    protected Attenuation attenuation = Attenuation.LINEAR;

    protected AbstractSoundInstance(Identifier identifier, SoundSource source, RandomSource random) {
        this.identifier = identifier;
        this.source = source;
        this.random = random;
    }

    @Override
    public @Nullable WeighedSoundEvents getOrResolve(SoundManager manager) {
        WeighedSoundEvents event = manager.getSoundEvent(identifier);
        sound = event == null ? null : event.getSound(random);
        return event;
    }

    @Override
    public Identifier getLocation() {
        return identifier;
    }

    @Override
    public @Nullable Sound getSound() {
        return sound;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }
}
