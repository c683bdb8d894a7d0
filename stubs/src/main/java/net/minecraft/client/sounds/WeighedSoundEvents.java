/*
 * Stand-in for Minecraft's WeighedSoundEvents: the sounds a sound event plays, one picked each time
 * it is resolved. The stand-in reads no weights, so the pick is even; nothing reads the id or the
 * subtitle.
 */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(Identifier location, @Nullable String subtitle) {
    }

    public void addSound(Sound sound) {
        sounds.add(sound);
    }

    /** One of the sounds, picked with the random source; null when there are none. */
    public @Nullable Sound getSound(RandomSource random) {
        return sounds.isEmpty() ? null : sounds.get(random.nextInt(sounds.size()));
    }
}
