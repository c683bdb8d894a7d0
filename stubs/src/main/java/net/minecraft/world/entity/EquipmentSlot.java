/*
 * Stand-in for Minecraft's EquipmentSlot: where a living entity holds or wears an item.
 */
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY,
    SADDLE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static EquipmentSlot byName(String name) {
        for (EquipmentSlot slot : values()) {
            if (slot.getName().equals(name)) return slot;
        }
        throw new IllegalArgumentException("No equipment slot " + name);
    }
}
