/*
 * Stand-in for Minecraft's Sound: one sound file (or another sound event) a sound event can play,
 * with its volume, pitch and weight, and whether it is streamed.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final Identifier location;
    private final SampledFloat volume;
    private final SampledFloat pitch;
    private final int weight;
    private final Type type;
    private final boolean stream;
    private final boolean preload;
    private final int attenuationDistance;

    public Sound(Identifier location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream, boolean preload,
                 int attenuationDistance) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.weight = weight;
        this.type = type;
        this.stream = stream;
        this.preload = preload;
        this.attenuationDistance = attenuationDistance;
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
