/*
 * Stand-in for Minecraft's Item: a kind of item and what its Properties give it (id, name, stack
 * size, crafting remainder, fuel, spawn egg, data components).
 */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final int maxStackSize;
    private final @Nullable Item craftingRemainingItem;
    private final @Nullable ResourceKey<ContextIntProvider> cookingFuel;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.id = properties.id;
        this.descriptionId = id.identifier().toLanguageKey(properties.blockDescriptionPrefix ? "block" : "item");
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.cookingFuel = properties.cookingFuel;
        this.components = Map.copyOf(properties.components);
    }

    /** The item of a block, or air if it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public @Nullable Item getCraftingRemainder() {
        return craftingRemainingItem;
    }

    /** The key of the burn time in the context int providers, if the item is fuel. */
    public @Nullable ResourceKey<ContextIntProvider> getCookingFuel() {
        return cookingFuel;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getDefaultComponent(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }

    public static class Properties {
        @Nullable ResourceKey<Item> id;
        boolean blockDescriptionPrefix;
        int maxStackSize = 64;
        @Nullable Item craftingRemainingItem;
        @Nullable ResourceKey<ContextIntProvider> cookingFuel;
        @Nullable EntityType<?> spawnEgg;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** Names the item as its block ("block.<namespace>.<path>"). */
        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        /** Makes the item fuel, burning for the time the context int provider of {@code burnTime} gives. */
        public Properties cookingFuel(ResourceKey<ContextIntProvider> burnTime) {
            this.cookingFuel = burnTime;
            return this;
        }

        /** Makes the item the spawn egg of {@code type}. */
        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
