/*
 * Stand-in for Minecraft's KeyBindsScreen (Controls > Key Binds): a row per key mapping. Clicking a
 * row's button selects its mapping; the next key pressed (Esc unbinds) or mouse button clicked then
 * becomes its key.
 */
package net.minecraft.client.gui.screens.options.controls;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class KeyBindsScreen extends Screen {
    private final @Nullable Screen lastScreen;
    private final Options options;
    private KeyBindsList keyBindsList;
    public @Nullable KeyMapping selectedKey;
    public long lastKeySelection;

    public KeyBindsScreen(@Nullable Screen lastScreen, Options options) {
        super(Component.translatableWithFallback("controls.keybinds.title", "Key Binds"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        // Only the key rows are added, unlike Minecraft's screen, which also has Reset Keys and
        // Done buttons; here the screen closes only by Esc with no mapping selected.
        keyBindsList = new KeyBindsList(this, options.keyMappings);
        keyBindsList.buttons().forEach(this::addRenderableWidget);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (selectedKey == null) return super.mouseClicked(event, doubleClick);
        bind(InputConstants.Type.MOUSE.getOrCreate(event.button()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (selectedKey == null) return super.keyPressed(event);
        bind(event.key() == GLFW.GLFW_KEY_ESCAPE ? InputConstants.UNKNOWN : InputConstants.getKey(event));
        return true;
    }

    private void bind(InputConstants.Key key) {
        selectedKey.setKey(key);
        selectedKey = null;
        lastKeySelection = Util.getMillis();
        keyBindsList.resetMappingAndUpdateButtons();
        options.save();
    }

    @Override
    public void onClose() {
        options.save();
        minecraft.gui.setScreen(lastScreen);
    }
}
