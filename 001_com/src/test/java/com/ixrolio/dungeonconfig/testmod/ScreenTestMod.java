/*
 * Declares the config screentest with one entry of each kind the config screen handles, split
 * between the categories General and World. The entries are added in a static block when the class
 * loads, so all of them exist before onInitialize calls load and reads or writes the file.
 */
package com.ixrolio.dungeonconfig.testmod;

import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.KeyCombo;
import com.ixrolio.dungeonconfig.api.RestartType;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.registries.BuiltInRegistries;

/** Test input: another mod's config with an entry of every kind, for the config screen tests. */
public final class ScreenTestMod implements ModInitializer {
    enum Mode { CALM, WILD, FIERCE }

    /**
     * displayName sets the shown name to "Screen Test" in place of the mod id.
     */
    static final DungeonConfig CONFIG = DungeonConfig.builder("screentest").displayName("Screen Test").noAppearance().build();

    static {
        CONFIG.addBoolean("glow", "General", false, "Frogs glow at night");
        CONFIG.addInt("range", "General", 5, 0, 10, "How far frogs hop");
        CONFIG.addString("greeting", "General", "hello", "What frogs say");
        // withColor(false) makes the Integer a colour edited without alpha, matching parseColor's
        // false flag.
        CONFIG.add(new ConfigEntry<>("tint", "Frog colour", "General", 0xFFFF3366, Integer.class).withColor(false));
        CONFIG.addBoolean("hardcore", "General", false, "Frogs bite back").withRestart(RestartType.GAME);
        // The bait string and the lures list both take item ids from the item registry.
        CONFIG.addString("bait", "World", "minecraft:bucket", "Item that lures frogs").withRegistry(BuiltInRegistries.ITEM);
        CONFIG.add(new ConfigEntry<>("lures", "Items that lure frogs", "World", List.of("minecraft:bucket", "minecraft:slime_ball"), List.class))
                .withElementType(String.class).withRegistry(BuiltInRegistries.ITEM);
        CONFIG.add(new ConfigEntry<>("mode", "How frogs behave", "World", Mode.CALM, Mode.class));
        CONFIG.add(new ConfigEntry<>("croakKey", "Key that makes frogs croak at night", "World", KeyCombo.NONE, KeyCombo.class));
        // An action entry with the button label Purge; the prompt set by withConfirm comes before
        // the printing Runnable runs.
        CONFIG.add(ConfigEntry.action("purge", "Removes every frog", "World", "Purge",
                () -> System.out.println("screentest: purged")).withConfirm("Remove every frog?"));
        CONFIG.add(ConfigEntry.note("about", "Frogs are friends", "World"));
    }

    @Override
    public void onInitialize() {
        CONFIG.load();
    }
}
