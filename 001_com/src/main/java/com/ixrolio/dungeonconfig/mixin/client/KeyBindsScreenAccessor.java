/*
 * Exposes the controls screen's private key binds list, which callers reach by casting the screen
 * to this interface.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the controls screen's key binds list. */
@Mixin(KeyBindsScreen.class)
public interface KeyBindsScreenAccessor {

    /**
     * Mixin generates the body as a plain read of the field.
     */
    @Accessor("keyBindsList")
    KeyBindsList dungeonconfig$list();
}
