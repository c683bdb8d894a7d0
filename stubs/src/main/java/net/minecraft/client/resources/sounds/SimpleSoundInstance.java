/*
 * Stand-in for Minecraft's SimpleSoundInstance: a sound instance that plays once as it was made.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent event, SoundSource source, float volume) {
        super(event.location(), source, RandomSource.create());
        this.volume = volume;
    }

    /**
     * A menu sound: on the UI slider, at a quarter volume, heard the same wherever the player is. The
     * stand-in plays no sound at another pitch, so the pitch is not kept.
     */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.UI, 0.25f);
        sound.relative = true;
        sound.attenuation = Attenuation.NONE;
        return sound;
    }
}
