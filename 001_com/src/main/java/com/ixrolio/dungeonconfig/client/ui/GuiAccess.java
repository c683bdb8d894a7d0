/*
 * Reads the GUI render state and the current scissor from a GuiGraphicsExtractor whose class has
 * this interface mixed in; of is only a cast.
 */
package com.ixrolio.dungeonconfig.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.jetbrains.annotations.Nullable;

public interface GuiAccess {

    GuiRenderState dungeonconfig$renderState();

    /** Current scissor rectangle, {@code null} when nothing is clipping. */
    @Nullable
    ScreenRectangle dungeonconfig$scissor();

    /** Casts to this accessor, which {@code GuiGraphicsExtractor} has mixed in. */
    static GuiAccess of(GuiGraphicsExtractor g) {
        // Throws ClassCastException if the mixin wasn't applied to g's class.
        return (GuiAccess) g;
    }
}
