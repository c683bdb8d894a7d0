/*
 * Natural spawn rules for the three frog families: a frog may spawn only on a block in its
 * family's frogs_spawnable_on tag.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFTags;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

public final class MFSpawnRules {
    private MFSpawnRules() {
    }

    /**
     * The parameters are what a spawn placement check receives; type, reason and random are
     * ignored, so only the ground decides.
     */
    public static boolean overworldFrog(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return standsOn(level, pos, MFTags.OVERWORLD_FROGS_SPAWNABLE_ON);
    }

    public static boolean netherFrog(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return standsOn(level, pos, MFTags.NETHER_FROGS_SPAWNABLE_ON);
    }

    public static boolean endFrog(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return standsOn(level, pos, MFTags.END_FROGS_SPAWNABLE_ON);
    }

    private static boolean standsOn(ServerLevelAccessor level, BlockPos pos, TagKey<Block> ground) {
        // The check reads the block under the spawn position: a frog spawning at y 64 needs a
        // block from the tag at y 63.
        return level.getBlockState(pos.below()).is(ground);
    }
}
