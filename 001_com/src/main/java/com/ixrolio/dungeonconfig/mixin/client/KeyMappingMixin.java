/*
 * Layers chord rules over KeyMapping by post-processing its results. The comparison, default and
 * match checks all run at RETURN and only ever turn true into false, so a binding is never
 * considered equal, default or matching when vanilla said it was not. Label text is rebuilt from
 * vanilla's own text, and both ways of changing a key report the new state to ModKeys.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.api.ModKeys;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands {@link KeyMapping} over to {@link ModKeys}: reports every key change, narrows the game's comparisons and
 * matches by the chord, and paints the name in controls.
 */
@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {

    /**
     * The double cast through Object is needed because the compiler does not know the mixin
     * becomes KeyMapping.
     */
    private KeyMapping dungeonconfig$self() {
        return (KeyMapping) (Object) this;
    }

    @Inject(method = "getTranslatedKeyMessage", at = @At("RETURN"), cancellable = true)
    private void dungeonconfig$chordLabel(CallbackInfoReturnable<Component> cir) {
        // Passes vanilla's label through, so ModKeys can build on it instead of replacing it
        // outright.
        cir.setReturnValue(ModKeys.label(dungeonconfig$self(), cir.getReturnValue()));
    }

    @Inject(method = "same", at = @At("RETURN"), cancellable = true)
    private void dungeonconfig$sameChord(KeyMapping other, CallbackInfoReturnable<Boolean> cir) {
        // Two mappings on the same key but with different chords stop counting as the same, which
        // affects conflict detection.
        if (cir.getReturnValueZ() && !ModKeys.sameChord(dungeonconfig$self(), other)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * A binding only counts as default when its chord is the default one too.
     */
    @Inject(method = "isDefault", at = @At("RETURN"), cancellable = true)
    private void dungeonconfig$defaultChord(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && !ModKeys.defaultChord(dungeonconfig$self())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "matches", at = @At("RETURN"), cancellable = true)
    private void dungeonconfig$matchesChord(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // A key event that vanilla matches is rejected while the chord is not currently held.
        if (cir.getReturnValueZ() && !ModKeys.chordActive(dungeonconfig$self())) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "matchesMouse", at = @At("RETURN"), cancellable = true)
    private void dungeonconfig$matchesMouseChord(MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && !ModKeys.chordActive(dungeonconfig$self())) {
            cir.setReturnValue(false);
        }
    }

    /**
     * TAIL runs after the new key is stored, so ModKeys sees the updated binding.
     */
    @Inject(method = "setKey", at = @At("TAIL"))
    private void dungeonconfig$keyChanged(CallbackInfo ci) {
        ModKeys.keyChanged(dungeonconfig$self());
    }

    /**
     * The target exists only on some loaders; require = 0 lets the injection be skipped silently
     * where the method is absent, and remap = false keeps its name unmapped.
     */
    @Inject(method = "setKeyModifierAndCode", at = @At("TAIL"), remap = false, require = 0)
    private void dungeonconfig$keyChangedNeo(CallbackInfo ci) {
        ModKeys.keyChanged(dungeonconfig$self());
    }
}
