/*
 * Stand-in for Minecraft's EnchantmentHelper: what the enchantments on an item stack do.
 */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** Whether an enchantment on the stack has an effect of this kind. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        ItemEnchantments enchantments = stack.get(DataComponents.ENCHANTMENTS);
        return enchantments != null && enchantments.levels().keySet().stream().anyMatch(enchantment -> enchantment.effects().contains(effect));
    }
}
