/*
 * A sized image button that serves as a placed slot: it draws its sprite, then hands drawing to a
 * Painter, and it refuses mouse, keyboard, focus and narration. place records the logical
 * rectangle and applies a scaled copy, and moved compares the widget's current bounds with that
 * copy. drawn is set on every draw, seen only affects shown, and show toggles visibility.
 */
package com.ixrolio.dungeonconfig.client.screen;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A placeholder widget for one slot of the screen. It takes no input and
 * paints through its {@link Painter}. The slot keeps the logical rectangle it
 * was placed at and the scaled rectangle applied to the widget, so a move by
 * anyone else can be detected.
 */
final class ScreenSlot extends ImageButton {
	private static final Identifier EMPTY = Identifier.fromNamespaceAndPath("dungeonconfig", "slot");
	/**
	 * Both sprite states use the same sprite, so the slot looks the same whether or not it is
	 * active.
	 */
	private static final WidgetSprites SPRITES = new WidgetSprites(EMPTY, EMPTY);

	private final String identifier;
	private final Painter painter;

	/**
	 * Both flags start true; this class sets drawn on each draw and never clears either one.
	 */
	boolean drawn = true;
	boolean seen = true;

	/** The rectangle last placed, in logical pixels. */
	int defX, defY, defW, defH;
	/** The same rectangle after scaling, as applied to the widget. */
	private int guiX, guiY, guiW, guiH;

	/**
	 * Paints the slot's contents after the widget itself was drawn.
	 */
	interface Painter {
		void paint(ScreenSlot slot, GuiGraphicsExtractor graphics, int mouseX, int mouseY);
	}

	ScreenSlot(String name, Component message, Painter painter) {
		// The slot starts at 0,0 with size 1 by 1 and a press action that does nothing, until
		// place sets its real bounds.
		super(0, 0, 1, 1, SPRITES, b -> {}, message);
		this.identifier = "dungeonconfig_" + name;
		this.painter = painter;
	}

	/** A stable identifier built from the slot's name. */
	public String getWidgetIdentifierFancyMenu() {
		return identifier;
	}

	/** Stores the logical rectangle and applies it to the widget scaled by {@code scale}. */
	void place(int x, int y, int w, int h, float scale) {
		defX = x;
		defY = y;
		defW = w;
		defH = h;
		// Example: x 10 and w 3 at scale 1.5 give guiX 15 and guiW round(4.5) = 5. Width and
		// height are kept at least 1, so a tiny slot at a small scale still has a size.
		guiX = Math.round(x * scale);
		guiY = Math.round(y * scale);
		guiW = Math.max(1, Math.round(w * scale));
		guiH = Math.max(1, Math.round(h * scale));
		// setRectangle takes width and height first, then x and y.
		setRectangle(guiW, guiH, guiX, guiY);
	}

	/** Whether the widget was moved or resized since it was last placed. */
	boolean moved() {
		// The check is exact equality with the stored scaled values, so any outside change to
		// position or size reports true until place runs again.
		return getX() != guiX || getY() != guiY || getWidth() != guiW || getHeight() != guiH;
	}

	void show(boolean on) {
		visible = on;
	}

	/** Whether the slot is visible. */
	boolean available() {
		return visible;
	}

	/** Whether the slot is visible and marked as seen. */
	boolean shown() {
		return visible && seen;
	}

	@Override
	public void extractContents(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractContents(graphics, mouseX, mouseY, partialTick);
		// drawn is set before the painter runs, so a painter already sees the slot as drawn.
		drawn = true;
		painter.paint(this, graphics, mouseX, mouseY);
	}

	/** Leaves the cursor unchanged. */
	@Override
	protected void handleCursor(@NotNull GuiGraphicsExtractor graphics) {}

	/** Never reports the mouse as over the slot. */
	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		return false;
	}

	/** Never takes a click. */
	@Override
	public boolean mouseClicked(@NotNull MouseButtonEvent event, boolean doubleClick) {
		return false;
	}

	@Override
	public boolean keyPressed(@NotNull KeyEvent event) {
		// Keys are never handled here, so they pass on to other handlers.
		return false;
	}

	/** Keyboard focus never lands here. */
	@Nullable
	public ComponentPath nextFocusPath(
			@NotNull FocusNavigationEvent event) {
		return null;
	}

	/** Not narrated. */
	@NotNull
	@Override
	public NarratableEntry.NarrationPriority narrationPriority() {
		return NarratableEntry.NarrationPriority.NONE;
	}
}
