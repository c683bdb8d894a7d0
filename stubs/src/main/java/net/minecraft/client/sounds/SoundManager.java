/*
 * Stand-in for Minecraft's SoundManager: the client's sounds, played through its sound engine. A
 * sound event is looked up in the sounds.json of its namespace, as the resources hold it; the engine
 * plays only the file, so each entry is read as a sound file by its name alone.
 */
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.valueproviders.ConstantFloat;

import org.jetbrains.annotations.Nullable;

public class SoundManager {
    private final ResourceManager resources;
    private final SoundEngine soundEngine;

    public SoundManager(ResourceManager resources) {
        this.resources = resources;
        soundEngine = new SoundEngine(new SoundBufferLibrary(resources));
    }

    /** The sound event's entry in NAMESPACE:sounds.json, with the sounds it lists; null when there is none. */
    public @Nullable WeighedSoundEvents getSoundEvent(Identifier id) {
        Optional<Resource> file = resources.getResource(id.withPath("sounds.json"));
        if (file.isEmpty()) return null;
        JsonObject entry;
        try (Reader reader = new InputStreamReader(file.get().open(), StandardCharsets.UTF_8)) {
            entry = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject(id.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (entry == null) return null;
        WeighedSoundEvents event = new WeighedSoundEvents(id, entry.has("subtitle") ? entry.get("subtitle").getAsString() : null);
        for (JsonElement sound : entry.getAsJsonArray("sounds")) {
            // a sound is its file's name, or an object naming it
            String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
            event.addSound(new Sound(Identifier.parse(name), ConstantFloat.of(1f), ConstantFloat.of(1f), 1, Sound.Type.FILE, false, false, 16));
        }
        return event;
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
