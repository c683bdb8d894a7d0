/*
 * Stand-in for Minecraft's Sound: one sound file (or another sound event) a sound event can play.
 * The stand-in engine plays only the file, so of the volume, pitch, weight and streaming it is
 * given it keeps none.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final Identifier location;

    public Sound(Identifier location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream, boolean preload,
                 int attenuationDistance) {
        this.location = location;
    }

    /** The file the sound plays: sounds/PATH.ogg in its namespace. */
    public Identifier getPath() {
        return location.withPath("sounds/" + location.getPath() + ".ogg");
    }

    public enum Type {
        FILE,
        SOUND_EVENT
    }
}
