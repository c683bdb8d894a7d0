package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.client.ui.DungeonsMusic;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2960;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Lets DungeonsMusic supply its own audio stream for a sound location before the
// regular stream is opened.
@Mixin(class_4237.class)
public abstract class SoundBufferLibraryMixin {

    @Inject(method = "getStream", at = @At("HEAD"), cancellable = true)
    private void dungeonconfig$menuMusic(class_2960 location, boolean looping,
            CallbackInfoReturnable<CompletableFuture<class_4234>> cir) {
        class_4234 stream = DungeonsMusic.takeStream(location.method_12836(), location.method_12832());
        if (stream != null) {
            cir.setReturnValue(CompletableFuture.completedFuture(stream));
        }
    }
}
