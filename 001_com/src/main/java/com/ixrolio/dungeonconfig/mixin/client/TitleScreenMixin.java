/*
 * The button is added at the end of TitleScreen.init, after the vanilla widgets are in place.
 * Single Player is found by its translated label, and its row and right edge set the starting
 * point. freeX then slides the 20-pixel square rightward past any widget it overlaps.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.client.TitleButton;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Places the DungeonConfig button on the title screen, to the right of
 * Single Player, shifted further right past any widget already there.
 * Nothing is added if the Single Player button isn't found.
 */
@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {

    /**
     * Needed only because the class extends Screen; Mixin merges the class into TitleScreen and
     * never calls this constructor.
     */
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void dungeonconfig$addButton(CallbackInfo ci) {
        // The option is checked each time init runs, so turning it off hides the button on the
        // next init.
        if (!DungeonConfigMod.TITLE_BUTTON.getValue()) return;
        children().stream()
                .filter(w -> w instanceof Button b
                        && b.getMessage().equals(Component.translatable("menu.singleplayer")))
                .findFirst()
                .ifPresent(widget -> {
                    AbstractWidget singleplayer = (AbstractWidget) widget;
                    int y = singleplayer.getY();
                    // Starts 4 pixels right of Single Player; at x=100 with width 200, the start
                    // is 304.
                    int x = dungeonconfig$freeX(singleplayer.getX() + singleplayer.getWidth() + 4, y);

                    Button button = TitleButton.create(x, y, this);
                    // Copies the current alpha so the new button matches the vanilla buttons' fade
                    // state.
                    button.setAlpha(singleplayer.getAlpha());
                    addRenderableWidget(button);
                });
    }

    /** X for a 20px button at row y, sliding right until it clears every occupant. */
    @Unique
    private int dungeonconfig$freeX(int x, int y) {
        // Passes repeat until none moves x, because a widget checked earlier in the list may
        // overlap the new position.
        boolean moved = true;
        while (moved) {
            moved = false;
            for (GuiEventListener child : children()) {
                if (child instanceof AbstractWidget other
                        && other.getY() < y + 20 && other.getY() + other.getHeight() > y
                        && other.getX() < x + 20 && other.getX() + other.getWidth() > x) {
                    // Jumps to 4 pixels past the blocker's right edge; a widget spanning 300 to
                    // 320 moves x from 304 to 324.
                    x = other.getX() + other.getWidth() + 4;
                    moved = true;
                }
            }
        }
        return x;
    }
}
