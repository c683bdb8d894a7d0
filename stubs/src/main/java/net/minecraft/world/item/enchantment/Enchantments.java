/*
 * Stand-in for Minecraft's Enchantments: the game's own enchantments the host names.
 */
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Enchantments {
    /**
     * Minecraft declares this as a ResourceKey and loads enchantments from data packs, not a
     * static registry.
     */
    public static final Enchantment VANISHING_CURSE = Registry.register(BuiltInRegistries.ENCHANTMENT, Identifier.withDefaultNamespace("vanishing_curse"),
            new Enchantment(Set.of(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)));

    private Enchantments() {
    }
}
