/*
 * Fabric side of IRegistryHelper. Each method builds the object and registers it into the matching
 * built-in registry under the mod's namespace at the moment it is called. It then returns a
 * supplier that always hands back that same registered instance. Because registration happens
 * right away, callers must run these during mod setup, before the registries freeze. Any supplier
 * passed in, such as a block, must already resolve.
 */
package com.ixrolio.morefrogs.platform;

import com.ixrolio.morefrogs.Constants;
import com.ixrolio.morefrogs.platform.services.IRegistryHelper;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class FabricRegistryHelper implements IRegistryHelper {

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Entity> Supplier<EntityType<T>> registerEntity(String name, EntityType.Builder<T> builder) {
        // The same key is handed to builder.build, so the built type and its registry entry share
        // one id.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Constants.id(name));
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
        return () -> type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Block> Supplier<T> registerBlock(String name, Function<Identifier, T> blockFactory) {
        Identifier id = Constants.id(name);
        // The factory gets the id the block will be registered under, so the block can derive
        // settings from its own id.
        T block = Registry.register(BuiltInRegistries.BLOCK, id, blockFactory.apply(id));
        return () -> block;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Item> Supplier<T> registerItem(String name, Function<Identifier, T> itemFactory) {
        Identifier id = Constants.id(name);
        T item = Registry.register(BuiltInRegistries.ITEM, id, itemFactory.apply(id));
        return () -> item;
    }

    @Override
    public <T extends BlockEntity> Supplier<BlockEntityType<T>> registerBlockEntity(
        String name,
        BiFunction<BlockPos, BlockState, T> factory,
        Supplier<? extends Block> block
    ) {
        // block.get() is resolved right away, so the block must be registered before its block
        // entity type.
        BlockEntityType<T> type = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Constants.id(name),
            FabricBlockEntityTypeBuilder.create(factory::apply, block.get()).build()
        );
        return () -> type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Fluid> Supplier<T> registerFluid(String name, Supplier<T> fluid) {
        // fluid.get() is called once here; later calls to the returned supplier give back this
        // registered instance, not a new fluid.
        T registered = Registry.register(BuiltInRegistries.FLUID, Constants.id(name), fluid.get());
        return () -> registered;
    }

    @Override
    public Supplier<SoundEvent> registerSound(String name) {
        Identifier id = Constants.id(name);
        // A variable-range event has no fixed range, so how far it is heard depends on the volume
        // it is played at.
        SoundEvent sound = Registry.register(
            BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return () -> sound;
    }

    @Override
    public Supplier<CreativeModeTab> registerCreativeTab(
        String name,
        Supplier<? extends ItemLike> icon,
        Consumer<Consumer<ItemLike>> items
    ) {
        // The title uses the translation key itemGroup.morefrogs plus the tab name, so the lang
        // files need a matching entry. The icon and the item list are read lazily when the tab is
        // built or shown, not at registration.
        CreativeModeTab tab = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Constants.id(name),
            FabricCreativeModeTab.builder()
                .title(Component.translatable("itemGroup.morefrogs." + name))
                .icon(() -> new ItemStack(icon.get()))
                .displayItems((parameters, output) -> items.accept(output::accept))
                .build()
        );
        return () -> tab;
    }
}
