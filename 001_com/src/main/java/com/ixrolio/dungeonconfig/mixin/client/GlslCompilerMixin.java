/*
 * Hooks the GLSL compiler's entry point. The hook reads nothing from the call, never cancels it
 * and leaves the result untouched, so compilation continues as normal once the guard returns.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.client.StackGuard;
import com.mojang.renderpearl.frontend.shaders.GlslCompiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs {@link StackGuard#ensure()} at the start of every {@code GlslCompiler.compileToSpv} call.
 */
@Mixin(GlslCompiler.class)
public abstract class GlslCompilerMixin {

    @Inject(method = "compileToSpv", at = @At("HEAD"))
    private void dungeonconfig$guardStack(CallbackInfoReturnable<?> cir) {
        StackGuard.ensure();
    }
}
