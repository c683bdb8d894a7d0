/*
 * Records, per mob, which equipment slots are marked as picked, as an int bitmask stored on the
 * mob itself through PickedSlotsHolder; each operation reads that mask, sets, clears or tests one
 * slot's bit, and writes it back.
 */
package com.ixrolio.almanac.util;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;

public class EntityEquipmentTracker {
    public static final EquipmentSlot[] SLOTS = EquipmentSlot.values();

    /**
     * Each slot owns one bit, 1 shifted by its enum ordinal, so ordinal 3 gives 8.
     */
    private static int bit(EquipmentSlot slot) {
        return 1 << slot.ordinal();
    }

    private static PickedSlotsHolder holder(Mob entity) {
        return (PickedSlotsHolder) entity;
    }

    public static void markSlotAsPicked(Mob entity, EquipmentSlot slot) {
        holder(entity).almanac$setPickedSlots(
                holder(entity).almanac$getPickedSlots() | bit(slot));
    }

    public static boolean isSlotPicked(Mob entity, EquipmentSlot slot) {
        return (holder(entity).almanac$getPickedSlots() & bit(slot)) != 0;
    }

    public static boolean hasAnyPickedEquipment(Mob entity) {
        return holder(entity).almanac$getPickedSlots() != 0;
    }

    public static void clearSlot(Mob entity, EquipmentSlot slot) {
        // ANDing with the inverted bit clears only this slot: mask 1010 with bit 0010 leaves 1000.
        holder(entity).almanac$setPickedSlots(
                holder(entity).almanac$getPickedSlots() & ~bit(slot));
    }

    public static void clearAllSlots(Mob entity) {
        holder(entity).almanac$setPickedSlots(0);
    }
}
