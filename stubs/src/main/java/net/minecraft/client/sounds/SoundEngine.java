/*
 * Stand-in for Minecraft's SoundEngine: plays sound instances on channels. There is no sound device
 * here, so no instance gets a channel: nothing plays, and none is ever active.
 */
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final SoundBufferLibrary soundBuffers;

    public SoundEngine(SoundBufferLibrary soundBuffers) {
        this.soundBuffers = soundBuffers;
    }

    /** Starts the sound on a channel; with no sound device there is no channel to start it on. */
    public void play(SoundInstance sound) {
    }

    public boolean isActive(SoundInstance sound) {
        return instanceToChannel.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        instanceToChannel.remove(sound);
    }
}
