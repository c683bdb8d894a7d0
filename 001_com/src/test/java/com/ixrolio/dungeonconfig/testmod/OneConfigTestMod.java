/*
 * Registers OneConfig trees at mod start, giving the code that shows OneConfig settings in
 * DungeonConfig screens something to read. The main tree octest holds one property per visualizer
 * kind, plus ones hidden through metadata, through Display.HIDDEN or shown as disabled, a nested
 * subtree, and one whose visualizer class has no editor. A separate empty tree octest/hud is
 * flagged ui_placeholder, a tree synctest shares its id with SyncTestMod's DungeonConfig, and Mod
 * Menu gets a factory for a screen of this mod's own.
 */
package com.ixrolio.dungeonconfig.testmod;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ModInitializer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.polyfrost.compose.render.PolyColor;
import org.polyfrost.oneconfig.api.config.v1.ConfigManager;
import org.polyfrost.oneconfig.api.config.v1.Node;
import org.polyfrost.oneconfig.api.config.v1.Property;
import org.polyfrost.oneconfig.api.config.v1.Tree;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.ButtonVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.CheckboxVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.ColorVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.DropdownVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.InfoVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.KeybindVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.NumberVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.RadioVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.SliderVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.SwitchVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.TextListVisualizer;
import org.polyfrost.oneconfig.api.config.v1.Visualizer.TextVisualizer;
import org.polyfrost.oneconfig.api.ui.v1.keybind.KeybindManager;
import org.polyfrost.oneconfig.api.ui.v1.keybind.OneConfigKeybind;

/**
 * Test input: a mod that keeps its settings in OneConfig, one property of each kind in its tree "octest", a
 * screen-only card "octest/hud" with its own screen through Mod Menu, and a tree of a mod that uses DungeonConfig.
 */
public final class OneConfigTestMod implements ModInitializer, ModMenuApi {
    /** A display type the bridge has no editor for. */
    static final class HudVisualizer {
    }

    @Override
    public void onInitialize() {
        // The keybind is registered with the manager before it becomes the zoom property's value.
        OneConfigKeybind zoom = new OneConfigKeybind(new int[] {90}, null, (byte) 0);
        KeybindManager.register(zoom);
        Tree extras = new Tree("extras", "Extras", null);
        // The subtree's "on" property has no visualizer metadata, unlike "speed", whose slider
        // range comes from float min and max metadata although the value is a Double.
        extras.put(new Property<>("on", null, null, true, Boolean.class))
                .put(shown(new Property<>("speed", "Speed", null, 2.5, Double.class), SliderVisualizer.class)
                        .addMetadata("min", 0f).addMetadata("max", 5f));
        // The button's Runnable prints a fixed line, so running it leaves a trace in the output.
        Runnable wipe = () -> System.out.println("octest: wiped");
        Tree tree = new Tree("octest", "OC Test", null);
        // Every property is tagged through shown. The dropdown pairs display options with the
        // optionValues actually stored, the radio stores an int index into its two options, count
        // refuses values over 50, about has a null value typed Object, words is a String array,
        // secret is hidden by metadata, ghost and locked are set through display, and hud uses
        // HudVisualizer.
        tree.put(shown(new Property<>("fast", "Fast Mode", null, false, Boolean.class), SwitchVisualizer.class))
                .put(shown(new Property<>("sound", "Play Sound", null, true, Boolean.class), CheckboxVisualizer.class))
                .put(shown(new Property<>("volume", "Volume", null, 4, Integer.class), SliderVisualizer.class)
                        .addMetadata("min", 0f).addMetadata("max", 10f))
                .put(shown(new Property<>("count", "Count", null, 5, Integer.class).refuseWhen(v -> v > 50), NumberVisualizer.class))
                .put(shown(new Property<>("name", "Name", null, "Steve", String.class), TextVisualizer.class))
                .put(shown(new Property<>("mode", "Mode", null, "low", String.class), DropdownVisualizer.class)
                        .addMetadata("options", new String[] {"Low", "High"}).addMetadata("optionValues", new String[] {"low", "high"}))
                .put(shown(new Property<>("side", "Side", null, 0, Integer.class), RadioVisualizer.class)
                        .addMetadata("options", new String[] {"Left", "Right"}))
                .put(shown(new Property<>("tint", "Tint", null, new PolyColor(0xFF336699, false, 0f), PolyColor.class), ColorVisualizer.class))
                .put(shown(new Property<>("zoom", "Zoom Key", null, zoom, OneConfigKeybind.class), KeybindVisualizer.class))
                .put(shown(new Property<>("wipe", "Wipe Stats", null, wipe, Runnable.class), ButtonVisualizer.class).addMetadata("text", "Wipe"))
                .put(shown(new Property<>("about", "About", "Made for tests", null, Object.class), InfoVisualizer.class))
                .put(shown(new Property<>("words", "Words", null, new String[] {"a", "b"}, String[].class), TextListVisualizer.class))
                .put(shown(new Property<>("secret", "Secret Option", null, true, Boolean.class), SwitchVisualizer.class)
                        .addMetadata("hidden", true))
                .put(display(new Property<>("ghost", "Ghost Option", null, true, Boolean.class), Property.Display.HIDDEN))
                .put(display(new Property<>("locked", "Locked Option", null, true, Boolean.class), Property.Display.DISABLED))
                .put(extras)
                .put(shown(new Property<>("hud", "Hud Layout", null, 1, Integer.class), HudVisualizer.class));
        // All children, the extras subtree included, are put before the tree is registered with
        // the active manager.
        ConfigManager.active().register(tree);
        // A tree with no properties, flagged ui_placeholder, under an id that starts with
        // octest's.
        ConfigManager.active().register((Tree) new Tree("octest/hud", "OC Hud", null).addMetadata("ui_placeholder", true));
        // A one-switch tree under synctest, the same id SyncTestMod gives its DungeonConfig.
        ConfigManager.active().register(new Tree("synctest", "Sync Test OneConfig", null)
                .put(shown(new Property<>("x", "Sync X", null, true, Boolean.class), SwitchVisualizer.class)));
    }

    /**
     * Adds the visualizer metadata and returns the node with its own type, so the call can sit
     * inside put and be chained.
     */
    private static <T extends Node> T shown(T node, Class<?> visualizer) {
        node.addMetadata("visualizer", visualizer);
        return node;
    }

    /**
     * Sets the display mode first, then tags the property with a switch like the other booleans.
     */
    private static Property<Boolean> display(Property<Boolean> property, Property.Display display) {
        property.setDisplay(display);
        return shown(property, SwitchVisualizer.class);
    }

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The factory ignores the parent and returns an empty anonymous Screen with a fixed title.
        return parent -> new Screen(Component.literal("OC Test Own Screen")) {
        };
    }
}
