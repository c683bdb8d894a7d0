/*
 * Stand-in for Minecraft's ItemEnchantments: the enchantments an item stack carries, with their levels.
 */
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;

public record ItemEnchantments(Map<Enchantment, Integer> levels) {
    public ItemEnchantments {
        levels = Map.copyOf(levels);
    }

    @Override
    public String toString() {
        return levels.entrySet().stream().map(entry -> BuiltInRegistries.ENCHANTMENT.getKey(entry.getKey()) + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
