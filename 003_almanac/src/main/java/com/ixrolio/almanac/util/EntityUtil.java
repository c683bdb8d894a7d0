/*
 * On the server, drops a mob's equipment from slots flagged as picked in EntityEquipmentTracker,
 * except stacks with the prevent-drop enchantment effect, and unflags every picked slot it visits.
 */
package com.ixrolio.almanac.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class EntityUtil {
    public static void dropEquipmentOnDiscard(LivingEntity entity) {
        // Client-side levels return early, so items spawn only on the server.
        if (!(entity.level() instanceof ServerLevel)) return;
        if (!(entity instanceof Mob mob)) return;

        // A zero mask skips the per-slot loop.
        if (!EntityEquipmentTracker.hasAnyPickedEquipment(mob)) return;

        for (EquipmentSlot slot : EntityEquipmentTracker.SLOTS) {
            if (EntityEquipmentTracker.isSlotPicked(mob, slot)) {
                ItemStack stack = entity.getItemBySlot(slot);

                if (!stack.isEmpty()) {
                    if (!EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
                        entity.spawnAtLocation(stack);
                        // The slot is emptied after the drop so the mob no longer holds that
                        // stack.
                        entity.setItemSlot(slot, ItemStack.EMPTY);
                    }
                }

                // The flag is cleared even when the stack was empty or kept, so later checks see
                // the slot as unpicked.
                EntityEquipmentTracker.clearSlot(mob, slot);
            }
        }
    }
}
