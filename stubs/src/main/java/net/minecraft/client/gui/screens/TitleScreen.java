/*
 * Stand-in for Minecraft's TitleScreen: the menu the client starts on, with the game's name and the
 * Singleplayer button, which joins a singleplayer world through the host.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import standin.host.ClientHost;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatableWithFallback("narrator.screen.title", "Title Screen"));
    }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        addRenderableWidget(new Button.Plain(width / 2 - 100, y, 200, 20, Component.translatable("menu.singleplayer"),
                button -> ClientHost.singleplayer(), narration -> narration.get()) {
        });
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(width / 2f, 30f);
        graphics.pose().scale(4f, 4f);
        graphics.text(font, "MINECRAFT", -font.width("MINECRAFT") / 2, 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
    }
}
