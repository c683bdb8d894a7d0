/*
 * Declares tag keys for biomes, blocks, entity types and fluids, with names built through
 * Constants.id. Creating a TagKey registers nothing; it only names a tag whose members come from
 * data loaded at runtime. A tag with no data entries stays empty. The class has no init method
 * because nothing here has side effects.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.Constants;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class MFTags {

        /**
         * There is one biome tag per frog variant key in MFVariants, except DUSK_AND_DAWN, which
         * has none here.
         */
        public static final TagKey<Biome> SPAWNS_SCULK_VARIANT_FROGS = tag(Registries.BIOME, "spawns_sculk_variant_frogs");
        public static final TagKey<Biome> SPAWNS_POISON_DART_VARIANT_FROGS = tag(Registries.BIOME, "spawns_poison_dart_variant_frogs");
        public static final TagKey<Biome> SPAWNS_WOOD_VARIANT_FROGS = tag(Registries.BIOME, "spawns_wood_variant_frogs");
        public static final TagKey<Biome> SPAWNS_INFERNAL_VARIANT_FROGS = tag(Registries.BIOME, "spawns_infernal_variant_frogs");
        public static final TagKey<Biome> SPAWNS_CRIMSON_VARIANT_FROGS = tag(Registries.BIOME, "spawns_crimson_variant_frogs");
        public static final TagKey<Biome> SPAWNS_WARPED_VARIANT_FROGS = tag(Registries.BIOME, "spawns_warped_variant_frogs");
        public static final TagKey<Biome> SPAWNS_SPIRIT_VARIANT_FROGS = tag(Registries.BIOME, "spawns_spirit_variant_frogs");
        public static final TagKey<Biome> SPAWNS_PURPUR_VARIANT_FROGS = tag(Registries.BIOME, "spawns_purpur_variant_frogs");
        public static final TagKey<Biome> SPAWNS_ENDER_VARIANT_FROGS = tag(Registries.BIOME, "spawns_ender_variant_frogs");

        /**
         * Surface blocks a frog of each family may spawn on, with one tag each for the overworld,
         * nether and end families.
         */
        public static final TagKey<Block> OVERWORLD_FROGS_SPAWNABLE_ON = tag(Registries.BLOCK, "overworld_frogs_spawnable_on");
        public static final TagKey<Block> NETHER_FROGS_SPAWNABLE_ON = tag(Registries.BLOCK, "nether_frogs_spawnable_on");
        public static final TagKey<Block> END_FROGS_SPAWNABLE_ON = tag(Registries.BLOCK, "end_frogs_spawnable_on");

        public static final TagKey<EntityType<?>> FROGS = tag(Registries.ENTITY_TYPE, "frogs");

        public static final TagKey<Fluid> SUPER_HOT_WATER = tag(Registries.FLUID, "super_hot_water");

        private MFTags() {
        }

        /**
         * The type parameter follows from the registry key, so tag(Registries.FLUID,
         * "super_hot_water") gives a TagKey<Fluid>; the name goes through Constants.id to become
         * the identifier.
         */
        private static <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, String name) {
                return TagKey.create(registry, Constants.id(name));
        }
}
