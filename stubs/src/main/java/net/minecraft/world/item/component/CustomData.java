/*
 * Stand-in for Minecraft's CustomData: saved data (such as a bucketed mob) an item carries.
 */
package net.minecraft.world.item.component;

import java.util.Map;

public record CustomData(Map<String, Object> tag) {
    public static final CustomData EMPTY = new CustomData(Map.of());

    public CustomData {
        tag = Map.copyOf(tag);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }
}
