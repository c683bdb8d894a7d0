/*
 * Hooks the start of getStream so that, when DungeonsMusic returns a stream for the requested
 * location, that stream is returned and the method's own loading is skipped; otherwise the call
 * continues unchanged.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.client.ui.DungeonsMusic;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Lets DungeonsMusic supply its own audio stream for a sound location before the
// regular stream is opened.
@Mixin(SoundBufferLibrary.class)
public abstract class SoundBufferLibraryMixin {

    @Inject(method = "getStream", at = @At("HEAD"), cancellable = true)
    private void dungeonconfig$menuMusic(Identifier location, boolean looping,
            CallbackInfoReturnable<CompletableFuture<AudioStream>> cir) {
        // The location is split into namespace and path strings, and the looping flag is not
        // passed on.
        AudioStream stream = DungeonsMusic.takeStream(location.getNamespace(), location.getPath());
        if (stream != null) {
            // Setting a return value on this cancellable callback ends getStream early with an
            // already completed future.
            cir.setReturnValue(CompletableFuture.completedFuture(stream));
        }
    }
}
