/*
 * Stand-in for Minecraft's SoundEvents: the game's own sound events.
 */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.withDefaultNamespace("ui.button.click"));

    private SoundEvents() {
    }
}
