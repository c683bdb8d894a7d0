/*
 * Connects the vanilla controls screen to the chord capture. Key presses go to ChordCapture first
 * and can stop vanilla from seeing them. Mouse clicks always reach vanilla, but they are flagged
 * as mouse captures beforehand and the capture is closed afterwards. The two mouseClicked hooks
 * work as a pair around the vanilla handler.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.api.ModKeys;
import com.ixrolio.dungeonconfig.client.ChordCapture;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes key presses and mouse clicks on the vanilla controls screen into the chord capture while a key is being
 * bound.
 */
@Mixin(KeyBindsScreen.class)
public abstract class KeyBindsScreenMixin {

    /**
     * The binding the screen is currently editing; null when none is selected.
     */
    @Shadow
    public KeyMapping selectedKey;

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void dungeonconfig$capture(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value also cancels the call, so vanilla keyPressed is skipped only when
        // the capture consumed the key.
        if (ChordCapture.press((KeyBindsScreen) (Object) this, selectedKey, event.scancode())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"))
    private void dungeonconfig$captureMouse(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // Acts only when the row being edited is the same binding ModKeys is capturing; the hook
        // is not cancellable, so vanilla still processes the click.
        if (selectedKey == null || ModKeys.capturing() != selectedKey) {
            return;
        }
        // Mark the capture as a mouse capture before vanilla handles the click.
        ModKeys.captureMouse();
    }

    /**
     * Runs on every return path, after vanilla has had a chance to assign the mouse button.
     */
    @Inject(method = "mouseClicked", at = @At("RETURN"))
    private void dungeonconfig$captureMouseDone(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (selectedKey == null && ModKeys.capturing() != null) {
            // Vanilla has already cleared selectedKey, so the capture ends here.
            ModKeys.endCapture();
        }
    }
}
