/*
 * Base for the mod's frogs: every subclass gets a brain built from one shared sensor list plus the
 * MFFrogAi activities. The variant is set in two stages, first a family default in the constructor
 * and then a biome- and position-based choice in finalizeSpawn. Subclasses supply family,
 * defaultVariant and variantFor, and variants are written through FrogAccessor. Bred babies copy
 * the parent's variant rather than getting a new one.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.entities.ai.MFFrogAi;
import com.ixrolio.morefrogs.mixin.FrogAccessor;
import com.ixrolio.morefrogs.mixin.FrogAiAccessor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

public abstract class MFFrog extends Frog {
    /**
     * Shared by all instances; the activity factory casts the frog to MFFrog, which holds because
     * makeBrain passes this.
     */
    private static final Brain.Provider<Frog> BRAIN_PROVIDER = Brain.provider(
            List.of(
                    SensorType.NEAREST_LIVING_ENTITIES,
                    SensorType.HURT_BY,
                    SensorType.FROG_ATTACKABLES,
                    SensorType.FROG_TEMPTATIONS,
                    SensorType.IS_IN_WATER
            ),
            frog -> MFFrogAi.getActivities((MFFrog) frog)
    );

    protected MFFrog(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        // Start with the family's default variant; only set on the server.
        if (!level.isClientSide()) {
            setVariant(level.registryAccess(), defaultVariant());
        }
    }

    public abstract FrogFamily family();

    /** The variant a frog starts with before its spawn position picks one. */
    protected abstract ResourceKey<FrogVariant> defaultVariant();

    /** The variant for a naturally spawned frog at the given biome/position. */
    protected abstract ResourceKey<FrogVariant> variantFor(Holder<Biome> biome, BlockPos pos);

    /**
     * Looks the key up in the frog variant registry; lookupOrThrow throws if that registry is
     * absent, while a key with no entry leaves the current variant as it was.
     */
    protected void setVariant(RegistryAccess registries, ResourceKey<FrogVariant> key) {
        registries.lookupOrThrow(Registries.FROG_VARIANT)
                .get(key)
                .ifPresent(((FrogAccessor) this)::morefrogs$setVariant);
    }

    @Override
    protected Brain<Frog> makeBrain(Brain.Packed packedBrain) {
        return BRAIN_PROVIDER.makeBrain(this, packedBrain);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason spawnReason,
            @Nullable SpawnGroupData groupData
    ) {
        // Super runs first so the biome choice below overwrites any variant it set; spawnReason is
        // not checked, so every spawn that reaches this method gets the biome-based variant.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnReason, groupData);
        // Pick the variant from the biome and position the frog spawned at.
        BlockPos pos = this.blockPosition();
        setVariant(level.registryAccess(), variantFor(level.getBiome(pos), pos));
        return data;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Creates a baby of this frog's own entity type, so the partner's type and variant play no
        // part; if create gives null or a non-Frog, no offspring is produced.
        if (this.getType().create(level, EntitySpawnReason.BREEDING) instanceof Frog baby) {
            // Sets up the baby's brain memories with the level's random source before it is
            // returned.
            FrogAiAccessor.morefrogs$initMemories(baby, level.getRandom());
            // The baby inherits this frog's variant.
            ((FrogAccessor) baby).morefrogs$setVariant(this.getVariant());
            return baby;
        }
        return null;
    }
}
