/*
 * Stand-in for Minecraft's GuiRenderState: what one frame of the GUI draws, in order. Each element
 * or text sits in a stratum; a later stratum is drawn over every earlier one. It also keeps the
 * cursor the screen asked for.
 */
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class GuiRenderState {
    /** An element (GuiElementRenderState) or a text (GuiTextRenderState) and its stratum. */
    public record Drawn(int stratum, Object state) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private int stratum;
    private CursorType cursor = CursorTypes.ARROW;

    public void addGuiElement(GuiElementRenderState element) {
        drawn.add(new Drawn(stratum, element));
    }

    public void addText(GuiTextRenderState text) {
        drawn.add(new Drawn(stratum, text));
    }

    /** What follows is drawn over everything so far. */
    public void nextStratum() {
        stratum++;
    }

    public void requestCursor(CursorType cursor) {
        this.cursor = cursor;
    }

    public CursorType cursor() {
        return cursor;
    }

    /** Everything drawn, in the order it appears on screen (stratum by stratum, then as added). */
    public List<Drawn> inDrawOrder() {
        List<Drawn> out = new ArrayList<>(drawn);
        out.sort(Comparator.comparingInt(Drawn::stratum));
        return out;
    }
}
