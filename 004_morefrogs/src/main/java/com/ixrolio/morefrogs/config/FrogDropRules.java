/*
 * Turns each entry of the frog drops setting into a Drop record, keeps them both as one list and
 * grouped by the mob that was eaten, and caches that set in a static field. get() builds the set
 * on first use: build() reads MFConfig.FROG_DROPS and passes each string to parse, which checks
 * its shape with formatError and then looks up the mob and item in the registries, logging and
 * skipping any entry that fails. The config validator calls isValidEntry, which uses the same
 * formatError, so the setting's check and the build reject the same malformed shapes. invalidate()
 * clears the cache, and the next get() rebuilds it from the current values.
 */
package com.ixrolio.morefrogs.config;

import com.ixrolio.morefrogs.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * The frog variant to item rules, from the frog drops setting.
 * Every entry is "variant_id,victim_id,item_id,chance,min,max".
 */
public final class FrogDropRules {
   /**
    * One accepted entry; parse only builds it after formatError has held chance to 0..1 and 1 <=
    * min <= max.
    */
   public record Drop(ResourceKey<FrogVariant> variant, EntityType<?> victim, Item item, float chance, int min, int max) {
   }

   /**
    * The default of the frog drops setting.
    * Parsed by the same code as config entries.
    */
   public static final List<String> DEFAULTS = List.of(
      "morefrogs:infernal,minecraft:magma_cube,minecraft:magma_block,1.0,1,1",
      "morefrogs:infernal,minecraft:magma_cube,minecraft:magma_cream,0.7,1,1",
      "morefrogs:warped,minecraft:magma_cube,minecraft:shroomlight,1.0,1,1",
      "morefrogs:crimson,minecraft:magma_cube,minecraft:shroomlight,1.0,1,1",
      "morefrogs:spirit,minecraft:magma_cube,minecraft:bone_meal,1.0,1,1",
      "morefrogs:purpur,minecraft:magma_cube,minecraft:chorus_fruit,1.0,1,1",
      "morefrogs:ender,minecraft:magma_cube,morefrogs:light_at_the_end,0.4,1,1",
      "morefrogs:sculk,minecraft:slime,minecraft:sculk,1.0,1,1",
      "morefrogs:poison_dart,minecraft:slime,morefrogs:mulch,1.0,1,1",
      "morefrogs:wood,minecraft:slime,minecraft:blue_ice,1.0,1,1",
      "morefrogs:dusk_and_dawn,minecraft:slime,morefrogs:skybox_core,0.3,1,1"
   );

   /**
    * Null until the first get() or after invalidate(); volatile so a set built on one thread is
    * seen by others. Two threads that both see null each build a set, and the last write is kept.
    */
   private static volatile @Nullable FrogDropRules current;

   private final List<Drop> all;
   private final Map<EntityType<?>, List<Drop>> byVictim;

   /**
    * Groups the drops by victim in entry order; with DEFAULTS, magma_cube maps to 7 drops and
    * slime to 4.
    */
   private FrogDropRules(List<Drop> all) {
      this.all = List.copyOf(all);

      Map<EntityType<?>, List<Drop>> index = new HashMap<>();
      for (Drop drop : all) {
         index.computeIfAbsent(drop.victim(), k -> new ArrayList<>()).add(drop);
      }
      // Makes each group immutable too, so lists returned by forVictim cannot change the shared
      // index.
      index.replaceAll((k, v) -> List.copyOf(v));
      this.byVictim = Map.copyOf(index);
   }

   /** The working set, compiled lazily and rebuilt by {@link #invalidate()} when config changes. */
   public static FrogDropRules get() {
      // Reads the volatile field once, so the null check and the return use the same instance even
      // if invalidate() runs in between.
      FrogDropRules rules = current;
      if (rules == null) {
         rules = build();
         current = rules;
      }
      return rules;
   }

   static void invalidate() {
      current = null;
   }

   public List<Drop> all() {
      return all;
   }

   public List<Drop> forVictim(EntityType<?> victim) {
      // A mob with no rules gets an empty list, never null.
      return byVictim.getOrDefault(victim, List.of());
   }

   /**
    * Whether {@code entry} is well formed: six fields, valid id syntax, numbers in range.
    * Registry lookups happen when the rules are built.
    */
   static boolean isValidEntry(String entry) {
      return formatError(entry) == null;
   }

   private static FrogDropRules build() {
      List<Drop> drops = new ArrayList<>();
      // Bad entries are dropped with a warning, so an empty or wholly invalid setting yields a set
      // with no drops.
      for (String entry : MFConfig.FROG_DROPS.get()) {
         Drop drop = parse(entry, true);
         if (drop != null) {
            drops.add(drop);
         }
      }
      return new FrogDropRules(drops);
   }

   /** What is wrong with {@code entry}'s shape, or null when it is well formed. */
   private static @Nullable String formatError(String entry) {
      // String.split drops trailing empty fields, so "a:b,c:d,e:f,1,1," gives 5 parts and is
      // rejected; spaces around fields are allowed because every field is trimmed.
      String[] parts = entry.split(",");
      if (parts.length != 6) {
         return "expected 'variant_id,victim_id,item_id,chance,min,max'";
      }
      // The three ids are checked for syntax only; whether they exist is left to parse.
      for (int i = 0; i < 3; i++) {
         if (Identifier.tryParse(parts[i].trim()) == null) {
            return "invalid id '" + parts[i].trim() + "'";
         }
      }
      try {
         float chance = Float.parseFloat(parts[3].trim());
         int min = Integer.parseInt(parts[4].trim());
         int max = Integer.parseInt(parts[5].trim());
         // For example, "0.5,2,1" fails because max < min, while "1.0,1,1" passes.
         if (chance < 0 || chance > 1 || min < 1 || max < min) {
            return "chance must be 0 to 1 and 1 <= min <= max";
         }
      } catch (NumberFormatException e) {
         return "chance, min and max must be numbers";
      }
      return null;
   }

   private static @Nullable Drop parse(String entry, boolean log) {
      String error = formatError(entry);
      if (error != null) {
         return reject(log, entry, error);
      }
      // Splits again; the numbers parsed below cannot throw, because formatError already parsed
      // the same text.
      String[] parts = entry.split(",");

      // parse won't fail here because the same trimmed text passed tryParse in formatError.
      Identifier victimId = Identifier.parse(parts[1].trim());
      Identifier itemId = Identifier.parse(parts[2].trim());
      Optional<EntityType<?>> victim = BuiltInRegistries.ENTITY_TYPE.getOptional(victimId);
      Optional<Item> item = BuiltInRegistries.ITEM.getOptional(itemId);
      // The mob is checked first, so an entry naming an unknown mob and an unknown item reports
      // only the mob.
      if (victim.isEmpty()) {
         return reject(log, entry, "unknown mob '" + victimId + "'");
      }
      if (item.isEmpty()) {
         return reject(log, entry, "unknown item '" + itemId + "'");
      }

      // The variant id is only wrapped in a frog variant key and is not looked up in a registry.
      return new Drop(
         ResourceKey.create(Registries.FROG_VARIANT, Identifier.parse(parts[0].trim())),
         victim.get(),
         item.get(),
         Float.parseFloat(parts[3].trim()),
         Integer.parseInt(parts[4].trim()),
         Integer.parseInt(parts[5].trim())
      );
   }

   /**
    * Returns null so callers can write return reject(...); log decides whether a warning is
    * written.
    */
   private static @Nullable Drop reject(boolean log, String entry, String why) {
      if (log) {
         Constants.LOG.warn("Ignoring frog drop '{}': {}", entry, why);
      }
      return null;
   }
}
