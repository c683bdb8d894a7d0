/*
 * Stand-in for Minecraft's SoundManager: the client's sounds, played through its sound engine. The
 * sound events the resource packs' sounds.json files list are not read in the stand-in.
 */
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public class SoundManager {
    private final Map<Identifier, WeighedSoundEvents> registry = new HashMap<>();
    private final SoundEngine soundEngine;

    public SoundManager(ResourceManager resources) {
        soundEngine = new SoundEngine(new SoundBufferLibrary(resources));
    }

    public @Nullable WeighedSoundEvents getSoundEvent(Identifier id) {
        return registry.get(id);
    }

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }
}
