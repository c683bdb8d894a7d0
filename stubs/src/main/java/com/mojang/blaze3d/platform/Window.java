/*
 * Stand-in for Minecraft's Window: a window of a fixed size in pixels (settings standin.width and
 * standin.height, 1280 by 720 by default) at a whole GUI scale (standin.guiScale, 2 by default), so
 * the GUI is the window size divided by the scale. There is no real window: focus changes come
 * from the host.
 */
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width = Integer.getInteger("standin.width", 1280);
    private final int height = Integer.getInteger("standin.height", 720);
    private final int guiScale = Integer.getInteger("standin.guiScale", 2);
    private boolean focused = true;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }

    public boolean isFocused() {
        return focused;
    }

    /** The window gained or lost the input focus. */
    public void onFocus(boolean focused) {
        this.focused = focused;
    }
}
