/*
 * Stand-in for Minecraft's SoundBufferLibrary: opens the sound files (Ogg Vorbis resources) that sounds
 * stream from. The stand-in has no Ogg decoder, so a stream is only ever one handed in another way.
 */
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class SoundBufferLibrary {
    private final ResourceManager resources;

    public SoundBufferLibrary(ResourceManager resources) {
        this.resources = resources;
    }

    public CompletableFuture<AudioStream> getStream(Identifier location, boolean looping) {
        if (resources.getResource(location).isEmpty()) return CompletableFuture.failedFuture(new FileNotFoundException(location.toString()));
        return CompletableFuture.failedFuture(new IOException("The stand-in can't decode the sound file " + location));
    }
}
