/*
 * Stand-in for Minecraft's SpawnPlacements: for each kind of mob, where and on which surface it may
 * spawn naturally and the rule a spot must pass.
 */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private SpawnPlacements() {
    }

    private record Data(SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {
    }

    public static synchronized <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
                                                                 SpawnPredicate<T> predicate) {
        if (DATA_BY_TYPE.putIfAbsent(type, new Data(placement, heightmap, predicate)) != null) {
            throw new IllegalStateException("Spawn placement already registered for " + type.getDescriptionId());
        }
    }

    /**
     * A type with no registered placement gives null here, unlike Minecraft, which gives its
     * no-restrictions placement.
     */
    public static synchronized @Nullable SpawnPlacementType getPlacementType(EntityType<?> type) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null ? null : data.placement();
    }

    /**
     * A type with no registration gives null here, unlike Minecraft, which falls back to the
     * motion-blocking-no-leaves heightmap.
     */
    public static synchronized @Nullable Heightmap.Types getHeightmapType(EntityType<?> type) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null ? null : data.heightmap();
    }

    /** Whether the type's rule accepts the spot; a type with no rule may spawn anywhere. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos,
                                                             RandomSource random) {
        Data data;
        synchronized (SpawnPlacements.class) {
            data = DATA_BY_TYPE.get(type);
        }
        return data == null || ((SpawnPredicate<T>) data.predicate()).test(type, level, reason, pos, random);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }
}
