/*
 * Stand-in for Minecraft's MouseHandler: the mouse at GUI coordinates, handing its moves, buttons and
 * wheel to the open screen. A move with a button held drags.
 */
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    public void onMove(double x, double y, int modifiers) {
        double dx = x - this.x, dy = y - this.y;
        this.x = x;
        this.y = y;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        screen.mouseMoved(x, y);
        if (heldButton >= 0) screen.mouseDragged(new MouseButtonEvent(x, y, heldButton, modifiers), dx, dy);
    }

    /** A button went down (press) or up. */
    public void onButton(int button, boolean press, int modifiers) {
        heldButton = press ? button : -1;
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button, modifiers);
        if (press) screen.mouseClicked(event, false);
        else screen.mouseReleased(event);
    }

    public void onScroll(double horizontal, double vertical) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseScrolled(x, y, horizontal, vertical);
    }
}
