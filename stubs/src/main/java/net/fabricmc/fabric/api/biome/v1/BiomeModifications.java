/*
 * Stand-in for Fabric API's BiomeModifications: mods add natural spawns to the biomes a selector
 * picks; the world spawns from the list.
 */
package net.fabricmc.fabric.api.biome.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class BiomeModifications {
    private static final List<Spawn> SPAWNS = new CopyOnWriteArrayList<>();

    private BiomeModifications() {
    }

    /** A spawn of {@code type} in the selected biomes: its weight in {@code category} and its group size. */
    public record Spawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type, int weight, int minGroupSize,
                        int maxGroupSize) {
    }

    public static void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory category, EntityType<?> type, int weight,
                                int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new Spawn(selector, category, type, weight, minGroupSize, maxGroupSize));
    }

    /** Every spawn the mods added, in the order they were added. */
    public static List<Spawn> spawns() {
        return List.copyOf(SPAWNS);
    }
}
