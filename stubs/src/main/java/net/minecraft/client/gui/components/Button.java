/*
 * Stand-in for Minecraft's Button: a widget that runs its press action when clicked, or when Enter
 * or Space is pressed while it has the focus. Plain draws a flat box with the message centred. Nothing
 * is narrated, so the narration it is made with is not kept.
 */
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.glfw.GLFW;

public abstract class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) return false;
        if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_SPACE && event.key() != GLFW.GLFW_KEY_KP_ENTER) return false;
        onPress();
        return true;
    }

    @Override
    protected final void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    /** A button drawn as a flat box, lighter while hovered, with its message centred in it. */
    public static class Plain extends Button {
        protected Plain(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
            super(x, y, width, height, message, onPress, createNarration);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int a = Math.round(alpha * 255) << 24;
            int box = !active ? 0x404040 : isHoveredOrFocused() ? 0x8C8C8C : 0x6F6F6F;
            graphics.fill(getX(), getY(), getX() + width, getY() + height, a | 0x000000);
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, a | box);
            String text = getMessage().getString();
            Font font = Minecraft.getInstance().font;
            graphics.text(font, text, getX() + (width - font.width(text)) / 2, getY() + (height - 8) / 2, a | (active ? 0xFFFFFF : 0xA0A0A0), true);
        }
    }
}
