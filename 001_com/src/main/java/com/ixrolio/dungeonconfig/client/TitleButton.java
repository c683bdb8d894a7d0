/*
 * Builds a 20 by 20 button that opens the config list with the given parent screen. Its label
 * serves as both message and tooltip. It is drawn as one of the sprites chosen by its active and
 * hover state, tinted by its alpha, and it exposes a fixed identifier string through its
 * identifier getter.
 */
package com.ixrolio.dungeonconfig.client;

import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

// A 20x20 sprite button that opens the list of configs.

public final class TitleButton extends Button.Plain {
	 private static final String FANCYMENU_IDENTIFIER = "dungeonconfig_title_button";

	/**
	 * The disabled sprite fills both disabled slots, so an inactive button looks the same whether
	 * or not it is focused.
	 */
	private static final WidgetSprites SPRITES = new WidgetSprites(Identifier.fromNamespaceAndPath("dungeonconfig", "config_button"),
            Identifier.fromNamespaceAndPath("dungeonconfig", "config_button_disabled"), Identifier.fromNamespaceAndPath("dungeonconfig",
                    "config_button_highlighted"), Identifier.fromNamespaceAndPath("dungeonconfig", "config_button_disabled"));

    private TitleButton(int x, int y, Component message, OnPress onPress) {
        // The narration argument returns the default supplied message unchanged.
        super(x, y, 20, 20, message, onPress, supplier -> supplier.get());
    }

    public static Button create(int x, int y, Screen parent) {
        Component label = Component.translatableWithFallback("dungeonconfig.screen.list_title", "Dungeon Configs");
        // Each press builds a fresh list screen with the caller's screen as its parent.
        TitleButton button = new TitleButton(x, y, label, b -> Minecraft.getInstance().gui.setScreen(DungeonConfigScreen.list(parent)));
        button.setTooltip(Tooltip.create(label));
        return button;
    }
    
    public String getWidgetIdentifierFancyMenu() {
    	return FANCYMENU_IDENTIFIER;
    }
    
    @Override
    protected void extractContents(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Identifier sprite = SPRITES.get(active, isHoveredOrFocused());
        // The sprite fades with the button's alpha.
        int color = (int) (alpha * 255.0F) << 24 | 0xFFFFFF;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), width, height, color);
    }
}
