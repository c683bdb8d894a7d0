/*
 * Wraps each keyboard event. ChordCapture and ModKeys.before may consume it at the head;
 * ModKeys.after runs once vanilla's dispatch has finished.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.api.ModKeys;
import com.ixrolio.dungeonconfig.client.ChordCapture;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Puts {@link ModKeys} and the chord capture in front of the keyboard dispatch, and lets {@link ModKeys} follow up
 * after it.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void dungeonconfig$chords(long handle, int action, KeyEvent event, CallbackInfo ci) {
        // The capture is given the action first, before ModKeys sees the key.
        boolean bound = ChordCapture.release(action);
        // The capture result sits on the right of ||, so ModKeys.before is always called, even
        // when the capture already bound the key.
        boolean handled = ModKeys.before(InputConstants.getKey(event), action) || bound;
        if (handled) {
            // Cancelling at HEAD returns early, so the TAIL hook and ModKeys.after are skipped for
            // this event.
            ci.cancel();
        }
    }

    @Inject(method = "keyPress", at = @At("TAIL"))
    private void dungeonconfig$after(long handle, int action, KeyEvent event, CallbackInfo ci) {
        ModKeys.after(action);
    }
}
