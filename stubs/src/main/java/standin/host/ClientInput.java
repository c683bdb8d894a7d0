/*
 * Part of the stand-in host: the player's keyboard and mouse, typed into the console and handed to the
 * client as the window would report them. Keys go by their names (the last part of "key.keyboard.NAME":
 * a, 1, enter, escape, left.control, f3...; ctrl, shift, alt, super and esc are short for the left-hand
 * modifiers and escape). The mouse goes by GUI coordinates.
 *   key press NAME | key release NAME | key NAME[+NAME...]  (the last presses each in order, then
 *                                                            releases them in reverse: key ctrl+k)
 *   type TEXT
 *   mouse move X Y | mouse press X Y [BUTTON] | mouse release X Y [BUTTON] | mouse click X Y [BUTTON]
 *   mouse drag X Y | mouse scroll X Y AMOUNT          (BUTTON: left, right, middle or a number)
 *   focus lost | focus gained                          (while the window has no focus, keys and text go
 *                                                       elsewhere and it forgets the keys held)
 */
package standin.host;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

final class ClientInput {
    private static final Map<String, String> SHORT = Map.of("ctrl", "left.control", "shift", "left.shift", "alt", "left.alt",
            "super", "left.win", "esc", "escape");

    private final Minecraft minecraft;

    ClientInput(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The GLFW modifier bits of the modifier keys held now. */
    private static int modifiers() {
        int mods = 0;
        if (InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229)) mods |= GLFW.GLFW_MOD_SHIFT;
        if (InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228)) mods |= GLFW.GLFW_MOD_CONTROL;
        if (InputConstants.isKeyDown(226) || InputConstants.isKeyDown(230)) mods |= GLFW.GLFW_MOD_ALT;
        if (InputConstants.isKeyDown(227) || InputConstants.isKeyDown(231)) mods |= GLFW.GLFW_MOD_SUPER;
        return mods;
    }

    void key(String args) {
        String[] words = args.split("\\s+");
        if (words.length == 2 && (words[0].equals("press") || words[0].equals("release"))) {
            send(scancode(words[1]), words[0].equals("press") ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE);
            return;
        }
        if (words.length != 1 || words[0].isEmpty()) throw new IllegalArgumentException("Usage: key press NAME | key release NAME | key NAME[+NAME...]");
        List<Integer> keys = new ArrayList<>();
        for (String name : words[0].split("\\+")) keys.add(scancode(name));
        for (int key : keys) send(key, KeyboardHandler.PRESS);
        for (int i = keys.size() - 1; i >= 0; i--) send(keys.get(i), KeyboardHandler.RELEASE);
    }

    private static int scancode(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int scancode = InputConstants.scancode(SHORT.getOrDefault(lower, lower));
        if (scancode < 0) throw new IllegalArgumentException("Unknown key " + name);
        return scancode;
    }

    /** The window's key state changes, then it reports the key to the game. */
    private void send(int scancode, int action) {
        if (!minecraft.getWindow().isFocused()) return;
        KeyEvent event = new KeyEvent(InputConstants.keysym(scancode), scancode, modifiers());
        InputConstants.setKeyDown(scancode, action != KeyboardHandler.RELEASE);
        minecraft.keyboardHandler.keyPress(0L, action, event);
    }

    void focus(String args) {
        if (!args.equals("lost") && !args.equals("gained")) throw new IllegalArgumentException("Usage: focus lost|gained");
        if (args.equals("lost")) InputConstants.releaseAll();
        minecraft.getWindow().onFocus(args.equals("gained"));
        Console.out("Window focus " + args);
    }

    void type(String text) {
        if (!minecraft.getWindow().isFocused()) return;
        text.codePoints().forEach(c -> minecraft.keyboardHandler.charTyped(0L, new CharacterEvent(c, modifiers())));
    }

    void mouse(String args) {
        String[] words = args.split("\\s+");
        if (words.length < 3) throw new IllegalArgumentException("Usage: mouse move|press|release|click|drag X Y [BUTTON] | mouse scroll X Y AMOUNT");
        double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
        String extra = words.length > 3 ? words[3] : "left";
        minecraft.mouseHandler.onMove(x, y, modifiers());
        switch (words[0]) {
            case "move", "drag" -> {
            }
            case "press" -> minecraft.mouseHandler.onButton(button(extra), true, modifiers());
            case "release" -> minecraft.mouseHandler.onButton(button(extra), false, modifiers());
            case "click" -> {
                minecraft.mouseHandler.onButton(button(extra), true, modifiers());
                minecraft.mouseHandler.onButton(button(extra), false, modifiers());
            }
            case "scroll" -> minecraft.mouseHandler.onScroll(0, Double.parseDouble(extra));
            default -> throw new IllegalArgumentException("Unknown mouse action " + words[0]);
        }
    }

    private static int button(String name) {
        return switch (name) {
            case "left" -> 0;
            case "right" -> 1;
            case "middle" -> 2;
            default -> Integer.parseInt(name);
        };
    }
}
