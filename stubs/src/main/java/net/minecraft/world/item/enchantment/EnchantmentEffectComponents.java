/*
 * Stand-in for Minecraft's EnchantmentEffectComponents: the kinds of effect an enchantment can have,
 * here the one the mods ask about.
 */
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.util.Unit;

public final class EnchantmentEffectComponents {
    /** The enchanted item isn't dropped with its wearer's equipment. */
    public static final DataComponentType<Unit> PREVENT_EQUIPMENT_DROP = new DataComponentType<>("minecraft:prevent_equipment_drop");

    private EnchantmentEffectComponents() {
    }
}
