package com.ixrolio.morefrogs.config;

import com.ixrolio.morefrogs.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * The configured Super Hot Water interactions: what lava and water turn into where they
 * meet it, and the extra fluids it reacts with. Every value comes from config.
 */
public final class FluidInteractionRules {
   private static volatile @Nullable FluidInteractionRules current;

   /** What flowing lava becomes where it meets Super Hot Water. */
   public final BlockState lavaResult;

   /** What Super Hot Water becomes where it meets normal water. */
   public final BlockState waterResult;

   /** Fluid source -> block, from the custom fluid interactions setting. */
   private final Map<Fluid, BlockState> custom;

   private FluidInteractionRules(BlockState lavaResult, BlockState waterResult, Map<Fluid, BlockState> custom) {
      this.lavaResult = lavaResult;
      this.waterResult = waterResult;
      this.custom = custom;
   }

   /** The working set, compiled lazily and rebuilt by {@link #invalidate()} when config changes. */
   public static FluidInteractionRules get() {
      FluidInteractionRules rules = current;
      if (rules == null) {
         rules = build();
         current = rules;
      }
      return rules;
   }

   static void invalidate() {
      current = null;
   }

   /** The custom block for Super Hot Water meeting this fluid, or null if there isn't one. */
   public @Nullable BlockState customResult(Fluid fluid) {
      return custom.isEmpty() ? null : custom.get(source(fluid));
   }

   /**
    * Whether {@code entry} is a well formed "fluid_id,block_id" value.
    * Structural only: registry entries are resolved when the rules are built.
    */
   static boolean isValidEntry(String entry) {
      String[] parts = entry.split(",");
      return parts.length == 2 && Identifier.tryParse(parts[0].trim()) != null && Identifier.tryParse(parts[1].trim()) != null;
   }

   private static FluidInteractionRules build() {
      BlockState lava = block(MFConfig.LAVA_INTERACTION_RESULT.get(), "lavaInteractionResult").orElse(Blocks.BLACKSTONE.defaultBlockState());
      BlockState water = block(MFConfig.WATER_INTERACTION_RESULT.get(), "waterInteractionResult").orElse(Blocks.CALCITE.defaultBlockState());
      Map<Fluid, BlockState> custom = new HashMap<>();
      for (String entry : MFConfig.CUSTOM_FLUID_INTERACTIONS.get()) {
         String[] parts = entry.split(",");
         if (parts.length != 2) {
            Constants.LOG.warn("Ignoring custom fluid interaction '{}': expected 'fluid_id,block_id'", entry);
            continue;
         }
         Identifier fluidId = Identifier.tryParse(parts[0].trim());
         Optional<Fluid> fluid = fluidId == null ? Optional.empty() : BuiltInRegistries.FLUID.getOptional(fluidId);
         if (fluid.isEmpty()) {
            Constants.LOG.warn("Ignoring custom fluid interaction '{}': unknown fluid '{}'", entry, parts[0].trim());
            continue;
         }
         // A block that didn't resolve is reported against this setting and the entry is skipped.
         block(parts[1].trim(), "customFluidInteractions").ifPresent(state -> custom.put(source(fluid.get()), state));
      }
      return new FluidInteractionRules(lava, water, Map.copyOf(custom));
   }

   private static Optional<BlockState> block(String id, String option) {
      Identifier blockId = Identifier.tryParse(id.trim());
      Optional<Block> block = blockId == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(blockId);
      if (block.isEmpty()) {
         Constants.LOG.warn("Unknown block '{}' in More Frogs setting {}; using the default", id, option);
      }
      return block.map(Block::defaultBlockState);
   }

   private static Fluid source(Fluid fluid) {
      return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
   }
}
