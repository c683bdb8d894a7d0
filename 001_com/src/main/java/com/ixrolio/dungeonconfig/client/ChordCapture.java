/*
 * Bridges the vanilla key binds screen and ModKeys so that a managed binding records a whole chord
 * instead of a single key. press starts or continues a capture on each key down. release binds the
 * main key once keys come up and resets the screen's selection. The capture state itself lives in
 * ModKeys, and both methods return true only when they consumed the event.
 */
package com.ixrolio.dungeonconfig.client;

import com.ixrolio.dungeonconfig.api.ModKeys;
import com.ixrolio.dungeonconfig.mixin.client.KeyBindsScreenAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * {@link ModKeys}' side of the vanilla key-binding list: captures a whole
 * chord for keys managed by {@link ModKeys} while the key binds screen is
 * selecting them.
 */
public final class ChordCapture {
	private ChordCapture() {}

	/**
	 * A keyboard key went down while the screen was open. Key code 41 ends any
	 * capture; a press on a managed key is recorded and consumed.
	 */
	public static boolean press(KeyBindsScreen screen, @Nullable KeyMapping selected, int keyCode) {
		if (keyCode == 41) {
			ModKeys.endCapture();
			return false;
		}
		if (selected == null || !ModKeys.managed(selected)) return false;

		// A capture is started only when the selection changed, so repeated presses for the same
		// binding add to one chord while a newly selected binding restarts it.
		if (ModKeys.capturing() != selected) ModKeys.startCapture(selected);
		ModKeys.capturePress(keyCode);

		((KeyBindsScreenAccessor) screen).dungeonconfig$list().resetMappingAndUpdateButtons();
		return true;
	}

	/**
	 * A key went up. If the key binds screen is still selecting the capturing
	 * key, the main key from {@link ModKeys#captureRelease()} is bound and the
	 * capture ends; otherwise the capture is dropped.
	 */
	public static boolean release(int action) {
		// Only action 0 is handled; any other action value returns false and leaves the capture
		// untouched.
		if (action != 0) return false;
		KeyMapping capturing = ModKeys.capturing();
		if (capturing == null) return false;

		Minecraft mc = Minecraft.getInstance();
		// If the screen closed or a different binding is now selected, the capture is dropped, so
		// a stale capture never binds a key.
		if (!(mc.gui.screen() instanceof KeyBindsScreen screen) || screen.selectedKey != capturing) {
			ModKeys.endCapture();
			return false;
		}

		InputConstants.Key main = ModKeys.captureRelease();
		// A null main key returns without ending the capture, so it stays open for further
		// presses.
		if (main == null) return false;

		capturing.setKey(main);
		ModKeys.endCapture();

		// Clear the screen's selection the same way a finished vanilla capture does.
		screen.selectedKey = null;
		screen.lastKeySelection = Util.getMillis();
		((KeyBindsScreenAccessor) screen).dungeonconfig$list().resetMappingAndUpdateButtons();
		return true;
	}
}
