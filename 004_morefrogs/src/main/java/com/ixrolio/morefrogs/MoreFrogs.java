/*
 * Fabric entry point that runs the shared setup, gives each custom frog and tadpole its default
 * attributes, adds frog drops to loot tables, and sets up natural spawning. The registries have to
 * be filled by CommonClass.init() before the entity types are read with get(). After that,
 * spawning is set up in two layers: placement rules decide whether a chosen spot is valid, and
 * biome modifications decide which biomes try to spawn each frog type.
 */
package com.ixrolio.morefrogs;

import com.ixrolio.morefrogs.entities.EndFrog;
import com.ixrolio.morefrogs.entities.MFSpawnRules;
import com.ixrolio.morefrogs.entities.NetherFrog;
import com.ixrolio.morefrogs.loot.FrogDrops;
import com.ixrolio.morefrogs.registry.MFEntities;
import com.ixrolio.morefrogs.registry.MFTags;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public class MoreFrogs implements ModInitializer {

    @Override
    public void onInitialize() {
        // This must run first, because every MFEntities get() below reads an entry this call
        // registers.
        CommonClass.init();
        // The nether and end frogs use their own attribute builders. The overworld frog reuses the
        // vanilla Frog attributes, and all three tadpoles reuse the vanilla Tadpole attributes.
        FabricDefaultAttributeRegistry.register(MFEntities.NETHER_FROG.get(), NetherFrog.createAttributes());
        FabricDefaultAttributeRegistry.register(MFEntities.END_FROG.get(), EndFrog.createAttributes());
        FabricDefaultAttributeRegistry.register(MFEntities.OVERWORLD_FROG.get(), Frog.createAttributes());
        FabricDefaultAttributeRegistry.register(MFEntities.NETHER_TADPOLE.get(), Tadpole.createAttributes());
        FabricDefaultAttributeRegistry.register(MFEntities.END_TADPOLE.get(), Tadpole.createAttributes());
        FabricDefaultAttributeRegistry.register(MFEntities.OVERWORLD_TADPOLE.get(), Tadpole.createAttributes());
        // This handler runs for every loot table's drops. FrogDrops decides from the loot context
        // whether to add anything, and drops::add appends each stack it gives to the existing drop
        // list.
        LootTableEvents.MODIFY_DROPS.register((table, context, drops) ->
                FrogDrops.addDrops(context, drops::add));
        registerSpawns();
    }

    /**
     * Each frog type may spawn only on the ground, at a height taken from a heightmap that ignores
     * leaves, and only if its MFSpawnRules predicate accepts the spot.
     */
    private static void registerSpawns() {
        SpawnPlacements.register(MFEntities.OVERWORLD_FROG.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MFSpawnRules::overworldFrog);
        SpawnPlacements.register(MFEntities.NETHER_FROG.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MFSpawnRules::netherFrog);
        SpawnPlacements.register(MFEntities.END_FROG.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MFSpawnRules::endFrog);
        // Each biome tag adds spawning for one frog entity. The overworld frog gets three tags,
        // the nether frog four and the end frog one.
        addSpawn(MFTags.SPAWNS_SCULK_VARIANT_FROGS, MFEntities.OVERWORLD_FROG.get());
        addSpawn(MFTags.SPAWNS_POISON_DART_VARIANT_FROGS, MFEntities.OVERWORLD_FROG.get());
        addSpawn(MFTags.SPAWNS_WOOD_VARIANT_FROGS, MFEntities.OVERWORLD_FROG.get());
        addSpawn(MFTags.SPAWNS_INFERNAL_VARIANT_FROGS, MFEntities.NETHER_FROG.get());
        addSpawn(MFTags.SPAWNS_CRIMSON_VARIANT_FROGS, MFEntities.NETHER_FROG.get());
        addSpawn(MFTags.SPAWNS_WARPED_VARIANT_FROGS, MFEntities.NETHER_FROG.get());
        addSpawn(MFTags.SPAWNS_SPIRIT_VARIANT_FROGS, MFEntities.NETHER_FROG.get());
        addSpawn(MFTags.SPAWNS_PURPUR_VARIANT_FROGS, MFEntities.END_FROG.get());
    }

    private static void addSpawn(TagKey<Biome> biomes, EntityType<?> type) {
        // Spawns are added to the CREATURE category with weight 2 and a group size of exactly 1,
        // since both the minimum and the maximum count are 1.
        BiomeModifications.addSpawn(BiomeSelectors.tag(biomes), MobCategory.CREATURE, type, 2, 1, 1);
    }
}
