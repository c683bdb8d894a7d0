/*
 * Stand-in for Minecraft's WidgetSprites: the GUI sprites of a widget for each of its states.
 */
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused, Identifier disabledFocused) {
    /** The same sprites whether focused or not. */
    public WidgetSprites(Identifier enabled, Identifier disabled) {
        this(enabled, disabled, enabled, disabled);
    }

    public Identifier get(boolean enabled, boolean focused) {
        if (enabled) return focused ? enabledFocused : this.enabled;
        return focused ? disabledFocused : disabled;
    }
}
