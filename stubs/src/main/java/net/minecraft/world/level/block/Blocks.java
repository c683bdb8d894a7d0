/*
 * Stand-in for Minecraft's Blocks: the game's own blocks the mods and their defaults name, and a few
 * to build with.
 */
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    /**
     * AIR is a plain Block here, unlike Minecraft's AirBlock, which has no collision and is marked
     * as air.
     */
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().noOcclusion().noLootTable());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().noOcclusion().strength(100.0F, 100.0F).noLootTable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().noOcclusion().strength(100.0F, 100.0F).lightLevel(state -> 15).noLootTable());
    public static final Block FROGSPAWN = register("frogspawn", FrogspawnBlock::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block OBSIDIAN = register("obsidian", Block::new, BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block BLACKSTONE = register("blackstone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block CALCITE = register("calcite", Block::new, BlockBehaviour.Properties.of().strength(0.75F, 0.75F));
    // Ground to stand things on: one block of each frog family's spawnable_on tag, and one in none.
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    /**
     * Both are plain Blocks here, without the behaviour of Minecraft's GrassBlock and
     * NetherrackBlock classes, such as grass spreading.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().strength(0.6F, 0.6F));
    public static final Block NETHERRACK = register("netherrack", Block::new, BlockBehaviour.Properties.of().strength(0.4F, 0.4F));
    public static final Block END_STONE = register("end_stone", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 9.0F));

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
