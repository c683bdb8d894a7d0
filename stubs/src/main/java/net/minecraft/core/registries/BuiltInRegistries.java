/*
 * Stand-in for Minecraft's BuiltInRegistries: the registries the game and the mods fill in code
 * (here the one almanac names, the items).
 */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new MappedRegistry<>();

    private BuiltInRegistries() {
    }
}
