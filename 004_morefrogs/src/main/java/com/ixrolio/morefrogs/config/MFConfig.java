/*
 * Declares the More Frogs config file and its four settings through the DungeonConfig builder,
 * each with a validator. The two list settings check every element with the rules classes'
 * isValidEntry, so the setting rejects malformed strings while unknown ids are only resolved when
 * FluidInteractionRules or FrogDropRules builds. init() registers save and server-value callbacks
 * that clear both rule caches, loads the file, and then clears them once more.
 */
package com.ixrolio.morefrogs.config;

import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class MFConfig {
   private static final String FLUIDS = "Fluid Interactions";
   private static final String DROPS = "Frog Drops";

   /**
    * Static fields run in textual order, so CONFIG exists before the entries below add themselves
    * to it.
    */
   public static final DungeonConfig CONFIG = DungeonConfig.builder("morefrogs")
      .displayName("More Frogs")
      // Older config files to migrate values from.
      .migrateFrom("morefrogs.json", "morefrogs-common.toml")
      .build();

   /**
    * The validator checks id syntax only; an id that parses but names no block is caught when
    * FluidInteractionRules builds, and blackstone is used instead.
    */
   public static final ConfigEntry<String> LAVA_INTERACTION_RESULT = CONFIG
      .addString(
         "lavaInteractionResult",
         FLUIDS,
         "minecraft:blackstone",
         "Block that flowing lava turns into when it touches Super Hot Water. Lava source blocks always turn into obsidian."
      )
      .withSection("Super Hot Water")
      .withValidator(MFConfig::isId)
      .withRegistry(BuiltInRegistries.BLOCK);
   public static final ConfigEntry<String> WATER_INTERACTION_RESULT = CONFIG
      .addString(
         "waterInteractionResult",
         FLUIDS,
         "minecraft:calcite",
         "Block that Super Hot Water turns into when it touches normal water."
      )
      .withSection("Super Hot Water")
      .withValidator(MFConfig::isId)
      .withRegistry(BuiltInRegistries.BLOCK);
   /**
    * Starts empty; each element must be a string of the form fluid_id,block_id.
    */
   public static final ConfigEntry<List<String>> CUSTOM_FLUID_INTERACTIONS = CONFIG
      .add(
         new ConfigEntry<>(
            "customFluidInteractions",
            "Extra fluids Super Hot Water reacts with. Each entry is 'fluid_id,block_id': when Super Hot Water touches that fluid it turns into that block.",
            FLUIDS,
            new ArrayList<>(),
            MFConfig.stringList()
         )
      )
      .withSection("Super Hot Water")
      .withElementType(String.class)
      .withListAllowEmpty(true)
      .withElementValidator(o -> o instanceof String s && FluidInteractionRules.isValidEntry(s));

   /**
    * The default is a mutable copy of DEFAULTS, which passes the same element validator as user
    * entries.
    */
   public static final ConfigEntry<List<String>> FROG_DROPS = CONFIG
      .add(
         new ConfigEntry<>(
            "frogDrops",
            "What a frog variant drops when it eats a mob. Each entry is 'variant_id,victim_id,item_id,chance,min,max', where chance is 0 to 1 and min/max is the item count.",
            DROPS,
            new ArrayList<>(FrogDropRules.DEFAULTS),
            MFConfig.stringList()
         )
      )
      .withElementType(String.class)
      .withListAllowEmpty(true)
      .withElementValidator(o -> o instanceof String s && FrogDropRules.isValidEntry(s))
      .synced();

   private MFConfig() {
   }

   public static void init() {
      // The parsed rules are built lazily and cached, so a value change has to drop them.
      CONFIG.onSaved(MFConfig::invalidateCaches);
      // Values that come in through onServerValues also drop the cached rules, so the next get()
      // rebuilds from them.
      CONFIG.onServerValues(MFConfig::invalidateCaches);

      CONFIG.load();
      // Clears any rules built from values that were read before load, so the next get() reads the
      // loaded values.
      invalidateCaches();
   }

   private static void invalidateCaches() {
      FluidInteractionRules.invalidate();
      FrogDropRules.invalidate();
   }

   /**
    * Non-strings fail; the value is trimmed, as FluidInteractionRules trims it when resolving, so
    * " minecraft:calcite " is accepted.
    */
   static boolean isId(Object value) {
      return value instanceof String s && Identifier.tryParse(s.trim()) != null;
   }

   // The raw List class viewed as a list of strings, for the list entries' value type.
   @SuppressWarnings("unchecked")
   private static Class<List<String>> stringList() {
      // A Class literal for List<String> can't be written, so the raw List.class is cast
      // unchecked.
      return (Class) List.class;
   }
}
