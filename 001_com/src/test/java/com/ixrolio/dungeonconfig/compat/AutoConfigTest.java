/*
 * Registers a Cloth-style annotated class through the AutoConfig compat layer and checks that the
 * class instance and the DungeonConfig behind it stay in step. Registering imports an old
 * config/clothmod.json, and the annotations become the entries' max values, comments, categories
 * and restart types, or keep a field out entirely; a nested object's fields become a section.
 * Saves and loads through the holder fire its listeners, and a validatePostLoad that throws makes
 * load return false with the instance back at its defaults.
 */
package com.ixrolio.dungeonconfig.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.RestartType;
import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;
import com.ixrolio.dungeonconfig.compat.cloth.AutoConfig;
import com.ixrolio.dungeonconfig.compat.cloth.Comment;
import com.ixrolio.dungeonconfig.compat.cloth.Config;
import com.ixrolio.dungeonconfig.compat.cloth.ConfigData;
import com.ixrolio.dungeonconfig.compat.cloth.ConfigHolder;
import com.ixrolio.dungeonconfig.compat.cloth.GsonConfigSerializer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Cloth-style @Config class registered through AutoConfig, as a ported mod does. */
class AutoConfigTest {
    @TempDir
    static Path gameDir;

    /**
     * The name under which the old file config/clothmod.json is found.
     */
    @Config(name = "clothmod")
    public static class ClothConfig implements ConfigData {
        @Comment("How loud")
        @com.ixrolio.dungeonconfig.compat.cloth.ConfigEntry.BoundedDiscrete(min = 0, max = 10)
        public int volume = 5;
        /**
         * Category "extras" shows as "Extras", and RequiresRestart becomes RestartType.GAME.
         */
        @com.ixrolio.dungeonconfig.compat.cloth.ConfigEntry.Category("extras")
        @com.ixrolio.dungeonconfig.compat.cloth.ConfigEntry.Gui.RequiresRestart
        public boolean fancy = false;
        /**
         * An excluded field gets no entry at all.
         */
        @com.ixrolio.dungeonconfig.compat.cloth.ConfigEntry.Gui.Excluded
        public String secret = "hidden";
        /**
         * This nested object's fields become entries in the section Colors.
         */
        public Colors colors = new Colors();

        public static class Colors {
            public String primary = "red";
        }

        @Override
        public void validatePostLoad() throws ValidationException {
            // Refuses an empty primary colour; the last step of the test relies on this to make
            // load fail.
            if (colors.primary.isEmpty()) throw new ValidationException("no primary colour");
        }
    }

    @Test
    void registeredClassBecomesAConfigAndStaysInStepWithIt() throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/clothmod.json"), "{\"volume\": 8, \"colors\": {\"primary\": \"blue\"}}");

        // Registering reads the old clothmod.json and renames it with .migrated, as checked below.
        ConfigHolder<ClothConfig> holder = AutoConfig.register(ClothConfig.class, GsonConfigSerializer::new);
        List<String> events = new ArrayList<>();
        // Both listeners record the volume they see, which shows their order and that the instance
        // already holds the new value when each one fires.
        holder.registerSaveListener((h, c) -> {
            events.add("save " + c.volume);
            return InteractionResult.PASS;
        });
        holder.registerLoadListener((h, c) -> {
            events.add("load " + c.volume);
            return InteractionResult.PASS;
        });
        ClothConfig config = holder.getConfig();
        assertEquals(8, config.volume);
        assertEquals("blue", config.colors.primary);
        assertTrue(Files.exists(gameDir.resolve("config/clothmod.json.migrated")));

        DungeonConfig dungeon = holder.dungeonConfig();
        ConfigEntry<?> volume = dungeon.entry("volume");
        assertEquals(10, volume.getMaxValue());
        assertEquals("How loud", volume.getComment());
        assertEquals("Extras", dungeon.entry("fancy").getCategory());
        assertEquals(RestartType.GAME, dungeon.entry("fancy").getRestartType());
        assertNull(dungeon.entry("secret"));
        assertEquals("Colors", dungeon.entry("primary").getSection());

        // A change made to the field reaches the file through holder.save, and the load after it
        // reports the same 3.
        config.volume = 3;
        holder.save();
        assertTrue(Files.readString(dungeon.file()).contains("\"volume\": 3"));
        assertTrue(holder.load());
        assertEquals(List.of("save 3", "load 3"), events);

        ClothConfig replacement = new ClothConfig();
        replacement.volume = 6;
        // setConfig copies the replacement's fields into the entries, so the entry reads 6.
        holder.setConfig(replacement);
        assertEquals(6, dungeon.entry("volume").get());
        holder.resetToDefault();
        // The first instance is still the one bound to the entries: resetToDefault puts 5 back
        // into it.
        assertEquals(5, config.volume);

        // What the mod's DungeonConfigScreen does on Save: set the entry, write the file, tell the listeners.
        assertInstanceOf(DungeonConfigScreen.class, AutoConfig.getConfigScreen(ClothConfig.class, null).get());
        ((ConfigEntry<Integer>) dungeon.entry("volume")).setValue(9);
        dungeon.save();
        dungeon.notifySaved();
        // After the entry is set, saved and notified, the value 9 shows up in the mod's own field.
        assertEquals(9, config.volume);

        // Empties the primary colour in the saved file, so validatePostLoad throws on the next
        // load.
        Files.writeString(dungeon.file(), Files.readString(dungeon.file()).replace("\"blue\"", "\"\""));
        // The failed load returns false and leaves the instance at its defaults rather than the
        // file's values.
        assertFalse(holder.load());
        assertEquals("red", config.colors.primary);
        assertEquals(5, config.volume);
    }
}
