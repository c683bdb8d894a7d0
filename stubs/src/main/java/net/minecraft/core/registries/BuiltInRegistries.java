/*
 * Stand-in for Minecraft's BuiltInRegistries, minimal: the item and block registries, holding a few of
 * the game's own ids (each entry stands for itself by its id) for config entries to pick from.
 */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;

public final class BuiltInRegistries {
    public static final MappedRegistry<Object> BLOCK = vanilla("stone", "dirt", "grass_block", "cobblestone", "oak_log", "oak_planks",
            "sand", "gravel", "glass", "water", "lava");
    public static final MappedRegistry<Object> ITEM = vanilla("stone", "dirt", "grass_block", "cobblestone", "oak_log", "oak_planks",
            "stick", "diamond", "iron_ingot", "gold_ingot", "bucket", "water_bucket", "lava_bucket");

    private BuiltInRegistries() {
    }

    private static MappedRegistry<Object> vanilla(String... paths) {
        MappedRegistry<Object> registry = new MappedRegistry<>();
        for (String path : paths) {
            Identifier id = Identifier.withDefaultNamespace(path);
            registry.add(id, id);
        }
        return registry;
    }
}
