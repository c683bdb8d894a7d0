/*
 * Runs ModKeys.releaseAll whenever the window reports it has lost focus; gaining focus changes
 * nothing.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.api.ModKeys;
import com.mojang.blaze3d.platform.Window;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drops every held chord when focus leaves, so a key released outside the window cannot stay latched. */
@Mixin(Window.class)
public abstract class WindowMixin {

    @Inject(method = "onFocus", at = @At("HEAD"))
    private void dungeonconfig$focus(boolean focused, CallbackInfo ci) {
        // Runs before vanilla's focus handling.
        if (!focused) {
            ModKeys.releaseAll();
        }
    }
}
