/*
 * Stand-in for Minecraft's CustomData: free-form saved data an item carries.
 */
package net.minecraft.world.item.component;

import java.util.Map;

public record CustomData(Map<String, Object> tag) {
    public CustomData {
        tag = Map.copyOf(tag);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }
}
