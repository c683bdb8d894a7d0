package com.ixrolio.morefrogs.platform.services;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * Cross-platform registration contract used by the common code.
 *
 * <p>Hides loader-specific registry APIs from every caller.
 *
 * <p>The environment helper (mod detection, dev/production) lives in the sibling
 * {@link IPlatformHelper}.
 */
public interface IRegistryHelper {

    /** Registers an entity type with its builder; returns a supplier of the registered type. */
    <T extends Entity> Supplier<EntityType<T>> registerEntity(String name, EntityType.Builder<T> builder);

    /** Registers a block from its identifier; returns a supplier of the registered block. */
    <T extends Block> Supplier<T> registerBlock(String name, Function<Identifier, T> factory);

    /** Registers an item from its identifier; returns a supplier of the registered item. */
    <T extends Item> Supplier<T> registerItem(String name, Function<Identifier, T> factory);

    /** Registers a block entity type bound to the given block supplier. */
    <T extends BlockEntity> Supplier<BlockEntityType<T>> registerBlockEntity(String name,
                                                                             BiFunction<BlockPos, BlockState, T> factory,
                                                                             Supplier<? extends Block> block);

    /** Registers a fluid under the given name; returns a supplier of the registered fluid. */
    <T extends Fluid> Supplier<T> registerFluid(String name, Supplier<T> factory);

    /** Registers a sound event under the given name; returns a supplier of the registered event. */
    Supplier<SoundEvent> registerSound(String name);

    /**
     * Registers a creative mode tab with the given icon and contents;
     * returns a supplier of the registered tab.
     */
    Supplier<CreativeModeTab> registerCreativeTab(String name,
                                                  Supplier<? extends ItemLike> iconSupplier,
                                                  Consumer<Consumer<ItemLike>> contents);
}
