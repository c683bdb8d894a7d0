/*
 * Registers the mod's blocks through the shared registry helper: two built-from-scratch blocks
 * that also get a BlockItem, the super hot water liquid block, and one frogspawn block per
 * FrogFamily. Fields initialize in textual order when the class loads, which init() triggers.
 * Every block's properties carry a block registry key built from the identifier the helper passes
 * to the factory.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.blocks.LightAtTheEndBlock;
import com.ixrolio.morefrogs.blocks.MFFrogspawnBlock;
import com.ixrolio.morefrogs.blocks.SkyboxBlock;
import com.ixrolio.morefrogs.blocks.SuperHotWaterBlock;
import com.ixrolio.morefrogs.entities.FrogFamily;
import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class MFBlocks {

    /**
     * Full light of 15 in every state, with destroy time 10 and explosion resistance 1200, the
     * same as SKYBOX.
     */
    public static final Supplier<Block> LIGHT_AT_THE_END = registerWithItem(
            "light_at_the_end",
            id -> new LightAtTheEndBlock(
                    props(id)
                            .mapColor(MapColor.COLOR_BLACK)
                            .requiresCorrectToolForDrops()
                            .strength(10.0F, 1200.0F)
                            .lightLevel(state -> 15)
                            .sound(SoundType.GLASS)));
    /**
     * Light follows the LIT property, 15 when lit and 1 when unlit, so an unlit skybox still glows
     * faintly; emissive rendering is on in every state, and noOcclusion keeps neighbouring faces
     * from being culled against it.
     */
    public static final Supplier<Block> SKYBOX = registerWithItem(
            "skybox",
            id -> new SkyboxBlock(
                    props(id)
                            .mapColor(MapColor.COLOR_BLACK)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .strength(10.0F, 1200.0F)
                            .sound(SoundType.WOOL)
                            .pushReaction(PushReaction.IGNORE)
                            .emissiveRendering((state, getter, pos) -> true)
                            .lightLevel(state -> state.getValue(SkyboxBlock.LIT) ? 15 : 1)));
    /**
     * This block gets no item; it copies vanilla water's properties, has no loot table, and reads
     * the source fluid from MFFluids only when the factory runs.
     */
    public static final Supplier<SuperHotWaterBlock> SUPER_HOT_WATER = Services.REGISTRY.registerBlock(
            "super_hot_water",
            id -> new SuperHotWaterBlock(
                    MFFluids.SUPER_HOT_WATER.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).setId(key(id)).noLootTable()));
    public static final Supplier<MFFrogspawnBlock> NETHER_FROGSPAWN = registerFrogspawn("nether_frogspawn", FrogFamily.NETHER);
    public static final Supplier<MFFrogspawnBlock> END_FROGSPAWN = registerFrogspawn("end_frogspawn", FrogFamily.END);
    public static final Supplier<MFFrogspawnBlock> OVERWORLD_FROGSPAWN = registerFrogspawn("overworld_frogspawn", FrogFamily.OVERWORLD);

    private MFBlocks() {
    }

    public static void init() {
    }

    /**
     * Each frogspawn block copies vanilla frogspawn's properties, drops nothing and records the
     * family it was given; there is no item for it.
     */
    private static Supplier<MFFrogspawnBlock> registerFrogspawn(
            String name,
            FrogFamily family) {
        return Services.REGISTRY.registerBlock(name, id -> new MFFrogspawnBlock(
                family,
                BlockBehaviour.Properties.ofFullCopy(Blocks.FROGSPAWN).setId(key(id)).noLootTable()));
    }

    /**
     * Default properties keyed to the block, used by the blocks that are not copied from a vanilla
     * block.
     */
    private static BlockBehaviour.Properties props(Identifier id) {
        return BlockBehaviour.Properties.of().setId(key(id));
    }

    private static ResourceKey<Block> key(Identifier id) {
        return ResourceKey.create(Registries.BLOCK, id);
    }

    /**
     * Registers the block and then a BlockItem under the same name; the item factory calls
     * block.get(), so the block must already be registered when the item factory runs. The item's
     * key lives in the item registry, and the item takes its description id from the block.
     */
    private static <T extends Block> Supplier<T> registerWithItem(
            String name,
            Function<Identifier, T> blockFactory) {
        Supplier<T> block = Services.REGISTRY.registerBlock(name, blockFactory);
        Services.REGISTRY.registerItem(name, id -> new BlockItem(
                block.get(),
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix()));
        return block;
    }
}
