/*
 * Stand-in for Minecraft's Screen: a menu that takes the player's input while it is open. It is laid
 * out (init) at the GUI size when opened, draws its background, then its widgets and the tooltip of
 * the widget under the mouse, and hands the mouse and keys to its widgets; Esc closes it.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private @Nullable GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out anew at this size: its widgets are dropped and {@link #init()} adds them again. */
    public final void init(int width, int height) {
        minecraft = Minecraft.getInstance();
        font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        focused = null;
        init();
    }

    protected void init() {
    }

    /** The screen was opened. */
    public void added() {
    }

    /** The screen was closed or replaced. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget && widget.visible && widget.isHovered() && widget.getTooltip() != null) {
                extractTooltip(graphics, widget.getTooltip(), mouseX, mouseY);
            }
        }
    }

    /** A box with the tooltip's text beside the mouse, over everything else. */
    private void extractTooltip(GuiGraphicsExtractor graphics, Tooltip tooltip, int mouseX, int mouseY) {
        String text = tooltip.message().getString();
        int w = font.width(text) + 6;
        int x = Math.min(mouseX + 12, width - w - 2);
        int y = Math.max(2, mouseY - 12);
        graphics.nextStratum();
        graphics.fill(x, y, x + w, y + font.lineHeight + 4, 0xF0100010);
        graphics.text(font, text, x + 3, y + 3, 0xFFFFFFFF, true);
    }

    /** Outside a world the panorama shows behind a screen; in a world the game shows through, dimmed. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level == null) extractPanorama(graphics, partialTick);
        else graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** The title panorama; the stand-in's is a plain sky. */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xFF5F86B0, 0xFF26394D);
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    /** The first widget that takes the click gets the focus. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        boolean wasDragging = dragging;
        if (event.button() == 0) dragging = false;
        return wasDragging && focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragging && focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean keyReleased(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    private void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.setFocused(false);
        focused = child;
        child.setFocused(true);
    }
}
