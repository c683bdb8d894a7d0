/*
 * Stand-in for Minecraft's SoundManager: the client's sounds, played through its sound engine. The
 * sound events the resource packs' sounds.json files list are not read in the stand-in, so only an
 * instance that resolves its own sound plays.
 */
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.List;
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

    /** Resolves the sound the instance plays and starts it; an instance with no sound plays nothing. */
    public void play(SoundInstance sound) {
        if (sound.getOrResolve(this) == null) return;
        soundEngine.play(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void tick() {
        soundEngine.tick();
    }

    /** What plays, for the host's {@code sounds} command. */
    public List<String> describe() {
        return soundEngine.describe();
    }
}
