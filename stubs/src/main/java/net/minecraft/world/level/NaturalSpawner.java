/*
 * Stand-in for Minecraft's NaturalSpawner: spawns mobs naturally at a spot, from the spawns of the
 * biome there (those mods added through Fabric API's BiomeModifications, which Fabric API puts into
 * the biomes), each under its type's spawn placement and rule, and sets each mob up as it spawns.
 */
package net.minecraft.world.level;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /**
     * Picks one of the spawns of the biome at {@code pos} by weight and spawns its group there, as far as its
     * placement and rule allow; the type tried, or null if the biome has no spawns.
     */
    public static @Nullable EntityType<?> spawnAt(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        List<BiomeModifications.Spawn> spawns = BiomeModifications.spawns().stream().filter(spawn -> spawn.selector().test(biome::is)).toList();
        int totalWeight = spawns.stream().mapToInt(BiomeModifications.Spawn::weight).sum();
        if (totalWeight <= 0) return null;
        RandomSource random = level.getRandom();
        int pick = random.nextInt(totalWeight);
        BiomeModifications.Spawn spawn = spawns.getFirst();
        for (BiomeModifications.Spawn candidate : spawns) {
            spawn = candidate;
            if ((pick -= candidate.weight()) < 0) break;
        }
        EntityType<?> type = spawn.type();
        SpawnPlacementType placement = SpawnPlacements.getPlacementType(type);
        SpawnGroupData group = null;
        int count = spawn.minGroupSize() + random.nextInt(spawn.maxGroupSize() - spawn.minGroupSize() + 1);
        for (int i = 0; i < count; i++) {
            if (placement != null && !placement.isSpawnPositionOk(level, pos, type)) break;
            if (!SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random)) break;
            if (!(type.create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) break;
            mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            group = mob.finalizeSpawn(level, new DifficultyInstance(), EntitySpawnReason.NATURAL, group);
            level.addFreshEntity(mob);
        }
        return type;
    }
}
