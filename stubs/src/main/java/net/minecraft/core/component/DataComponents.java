/*
 * Stand-in for Minecraft's DataComponents: the data component types the mods name.
 */
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /** The saved entity a mob bucket holds. */
    public static final DataComponentType<CustomData> BUCKET_ENTITY_DATA = new DataComponentType<>("minecraft:bucket_entity_data");
    /** Free-form saved data. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");

    private DataComponents() {
    }
}
