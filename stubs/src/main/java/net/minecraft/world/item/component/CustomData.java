/*
 * Stand-in for Minecraft's CustomData: saved data (such as a bucketed mob) an item carries.
 */
package net.minecraft.world.item.component;

import java.util.Map;
import java.util.stream.Collectors;

public record CustomData(Map<String, Object> tag) {
    public static final CustomData EMPTY = new CustomData(Map.of());

    public CustomData {
        tag = Map.copyOf(tag);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    @Override
    public String toString() {
        return tag.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
