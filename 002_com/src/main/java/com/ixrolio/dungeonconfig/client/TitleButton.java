/*
 * Provides a 20 by 20 icon button that opens the dungeon config list screen. create() builds the
 * button, wires the press action to open the list and attaches a tooltip. The render override
 * picks one of three sprites from the button's state and draws it with blending at the widget's
 * alpha. The widget identifier method returns one constant string for every instance.
 */
package com.ixrolio.dungeonconfig.client;

import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * A small square icon button that opens the config list, drawn with the
 * mod's own sprite textures instead of the vanilla button background.
 */
public final class TitleButton extends class_4185 {

    /** The identifier FancyMenu uses for this widget. */
    private static final String FANCYMENU_IDENTIFIER = "dungeonconfig_title_button";

    /**
     * The three sprite ids are built once, and the render override picks among them each frame.
     */
    private static final class_2960 NORMAL = texture("config_button");
    private static final class_2960 DISABLED = texture("config_button_disabled");
    private static final class_2960 HIGHLIGHTED = texture("config_button_highlighted");

    private static class_2960 texture(String name) {
        return new class_2960("dungeonconfig", "textures/gui/sprites/" + name + ".png");
    }
    private TitleButton(int x, int y, class_2561 message, class_4185.class_4241 onPress) {
        // The size is fixed at 20 by 20, so the sprites are drawn at exactly the widget's size.
        super(x, y, 20, 20, message, onPress, supplier -> supplier.get());
    }

    public static class_4185 create(int x, int y, class_437 parent) {
        // Translation key with English text beside it, used as both the button message and the
        // tooltip.
        class_2561 label = class_2561.method_48321("dungeonconfig.screen.list_title", "Dungeon Configs");
        TitleButton button = new TitleButton(x, y, label,
                action -> class_310.method_1551().method_1507(DungeonConfigScreen.list(parent)));
        // The icon shows no text, so the label is shown as a tooltip.
        button.method_47400(class_7919.method_47407(label));
        return button;
    }

    public String getWidgetIdentifierFancyMenu() {
        return FANCYMENU_IDENTIFIER;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // An inactive button always gets the disabled sprite, even when hovered; only an active
        // one switches between highlighted and normal.
        class_2960 sprite = !field_22763 ? DISABLED : (method_25367() ? HIGHLIGHTED : NORMAL);
        RenderSystem.enableBlend();
        // The alpha comes from the widget, so fading the button fades the sprite; blending must be
        // on for that alpha to show.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, field_22765);
        // Passing the widget size as the texture size maps the whole sprite file onto the widget,
        // with UV starting at 0,0.
        graphics.method_25290(sprite, method_46426(), method_46427(), 0.0F, 0.0F, field_22758, field_22759, field_22758, field_22759);
        // Resets the shader colour so later GUI draws are not tinted by this button's alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
