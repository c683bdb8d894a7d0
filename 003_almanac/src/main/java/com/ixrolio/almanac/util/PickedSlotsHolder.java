/*
 * Lets MobPersistenceMixin expose the per-mob picked-slot mask for EntityEquipmentTracker to read
 * and write.
 */
package com.ixrolio.almanac.util;

/**
 * Duck interface for the Mob-owned bitmask that tracks which equipment
 * slots were picked up by this specific mob.
 */
public interface PickedSlotsHolder {
    int almanac$getPickedSlots();
    void almanac$setPickedSlots(int pickedSlots);
}
