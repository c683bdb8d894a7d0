/*
 * Provides an invisible, non-interactive widget that only reserves a rectangle in a screen layout
 * and hands drawing to a Painter. place() records a designed rectangle and sets the widget to that
 * rectangle times a scale factor. moved() then reports whether something else has since changed
 * the widget's bounds. Rendering draws the base slot sprite, marks the slot as drawn and then
 * calls the painter with the slot itself, so the painter reads the widget's current bounds. Every
 * input and navigation hook is overridden to refuse, so the slot never takes clicks, keys or
 * focus.
 */
package com.ixrolio.dungeonconfig.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_344;
import net.minecraft.class_6379;
import net.minecraft.class_8016;
import net.minecraft.class_8023;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inert widget marking one spot in the screen's layout. It takes no
 * input; its painter draws the content wherever the widget ends up.
 */
final class ScreenSlot extends class_344 {
    private static final class_2960 EMPTY =
            new class_2960("dungeonconfig", "textures/gui/sprites/slot.png");

    /**
     * Fixed name with a "dungeonconfig_" prefix, returned by getWidgetIdentifierFancyMenu.
     */
    private final String identifier;
    private final Painter painter;

    /** Set whenever the slot is rendered. */
    boolean drawn = true;

    /**
     * Read by shown() together with visibility; it starts true and nothing in this class changes
     * it.
     */
    boolean seen = true;

    /** The designed layout, before scaling. */
    int defX;
    int defY;
    int defW;
    int defH;

    /** The designed layout scaled to the screen, as last placed. */
    private int guiX;
    private int guiY;
    private int guiW;
    private int guiH;

    /** Draws the slot's content. */
    interface Painter {
        void paint(ScreenSlot slot, class_332 graphics, int mouseX, int mouseY);
    }

    ScreenSlot(String name, class_2561 message, Painter painter) {
        // Starts at 0,0 with size 1 by 1 and a press action that does nothing; place() sets the
        // real bounds.
        super(0, 0, 1, 1, 0, 0, 0, EMPTY, 16, 16, button -> {}, message);
        this.identifier = "dungeonconfig_" + name;
        this.painter = painter;
    }

    public String getWidgetIdentifierFancyMenu() {
        return identifier;
    }

    /** Remembers the designed layout and moves the widget to its scaled
     *  position and size. */
    void place(int x, int y, int w, int h, float scale) {
        defX = x;
        defY = y;
        defW = w;
        defH = h;
        // Rounds each value after scaling. At scale 1.5, x = 7 gives round(10.5) = 11, and w = 0
        // gives round(0) = 0, which the max below raises to 1 so the widget never collapses to
        // zero size.
        guiX = Math.round(x * scale);
        guiY = Math.round(y * scale);
        guiW = Math.max(1, Math.round(w * scale));
        guiH = Math.max(1, Math.round(h * scale));
        method_46421(guiX);
        method_46419(guiY);
        method_25358(guiW);
        // Height is written to the field directly; the new bounds are also kept in guiX to guiH so
        // moved() can compare against them.
        field_22759 = guiH;
    }

    /** Whether the widget's position or size differs from where the last
     *  placement put it. */
    boolean moved() {
        // True as soon as any one of the four values differs, so a change to size alone also
        // counts.
        return method_46426() != guiX || method_46427() != guiY
                || method_25368() != guiW || method_25364() != guiH;
    }

    /** Sets whether the widget is visible. */
    void show(boolean on) {
        field_22764 = on;
    }

    /** Whether the widget is visible. */
    boolean available() {
        return field_22764;
    }

    /** Whether the widget is visible and was seen. */
    boolean shown() {
        return field_22764 && seen;
    }

    @Override
    public void method_48579(@NotNull class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws the slot sprite first, so the painter's output lands on top of it.
        super.method_48579(graphics, mouseX, mouseY, partialTick);
        drawn = true;
        painter.paint(this, graphics, mouseX, mouseY);
    }

    @Override
    @NotNull
    public class_6379.class_6380 method_37018() {
        // Returns the lowest narration priority, matching a widget that never takes focus.
        return class_6379.class_6380.field_33784;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Reporting the mouse as never over the slot stops hover handling for it.
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** Never takes part in keyboard navigation. */
    @Override
    @Nullable
    public class_8016 method_48205(@NotNull class_8023 event) {
        return null;
    }
}
