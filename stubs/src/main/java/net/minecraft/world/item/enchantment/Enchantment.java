/*
 * Stand-in for Minecraft's Enchantment: an enchantment and the kinds of effect it has.
 */
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

public record Enchantment(Set<DataComponentType<?>> effects) {
}
