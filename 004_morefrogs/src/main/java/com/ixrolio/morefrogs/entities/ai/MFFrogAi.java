/*
 * Builds the brain activity list for MFFrog. The core, swim, tongue and jump activities come from
 * FrogAiAccessor, while the idle and lay-spawn activities are built here. Idle is built from the
 * body's entity type and lay-spawn from its family's frogspawn block. Both share the canAttack
 * gate and the same nearest-attackable target lookup. Memory conditions gate each activity:
 * lay-spawn is entered only while pregnant, and idle only while out of water.
 */
package com.ixrolio.morefrogs.entities.ai;

import com.ixrolio.morefrogs.entities.MFFrog;
import com.ixrolio.morefrogs.mixin.FrogAiAccessor;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.tags.FluidTags;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.ActivityData;
import net.minecraft.world.entity.ai.behavior.AnimalMakeLove;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.behavior.Croak;
import net.minecraft.world.entity.ai.behavior.FollowTemptation;
import net.minecraft.world.entity.ai.behavior.RandomStroll;
import net.minecraft.world.entity.ai.behavior.RunOne;
import net.minecraft.world.entity.ai.behavior.SetEntityLookTargetSometimes;
import net.minecraft.world.entity.ai.behavior.SetWalkTargetFromLookTarget;
import net.minecraft.world.entity.ai.behavior.StartAttacking;
import net.minecraft.world.entity.ai.behavior.TryFindLand;
import net.minecraft.world.entity.ai.behavior.TryFindLandNearLiquid;
import net.minecraft.world.entity.ai.behavior.TryLaySpawnOnFluidNearLand;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.block.Block;

public final class MFFrogAi {

    /**
     * Static-only holder; never instantiated.
     */
    private MFFrogAi() {}

    /**
     * List.of rejects null elements, so each accessor call and builder here must return a non-null
     * activity.
     */
    public static List<ActivityData<Frog>> getActivities(MFFrog body) {
        return List.of(
                FrogAiAccessor.morefrogs$initCoreActivity(),
                initIdleActivity(body.getType()),
                FrogAiAccessor.morefrogs$initSwimActivity(),
                initLaySpawnActivity(body.family().frogspawn()),
                FrogAiAccessor.morefrogs$initTongueActivity(),
                FrogAiAccessor.morefrogs$initJumpActivity());
    }

    /**
     * Each pair is (priority, behaviour). The raw EntityType cast lets the wildcard type reach
     * AnimalMakeLove, so a frog pairs only with mobs of its own exact type.
     */
    private static ActivityData<Frog> initIdleActivity(EntityType<?> partnerType) {
        return ActivityData.create(
                Activity.IDLE,
                ImmutableList.of(
                        Pair.of(0, SetEntityLookTargetSometimes.create(EntityTypes.PLAYER, 6.0F, UniformInt.of(30, 60))),
                        Pair.of(0, new AnimalMakeLove((EntityType) partnerType)),
                        Pair.of(1, new FollowTemptation((frog) -> 1.25F)),
                        Pair.of(2, StartAttacking.create(
                                (level, body) -> canAttack(body),
                                (_level, body) -> body.getBrain().getMemory(MemoryModuleType.NEAREST_ATTACKABLE))),
                        Pair.of(3, TryFindLand.create(6, 1.0F)),
                        Pair.of(
                                4,
                                new RunOne(
                                        ImmutableMap.of(MemoryModuleType.WALK_TARGET, MemoryStatus.VALUE_ABSENT),
                                        ImmutableList.of(
                                                Pair.of(RandomStroll.stroll(1.0F), 1),
                                                Pair.of(SetWalkTargetFromLookTarget.create(1.0F, 3), 1),
                                                Pair.of(new Croak(), 3),
                                                Pair.of(BehaviorBuilder.triggerIf(Entity::onGround), 2)))
                        )),
                ImmutableSet.of(
                        Pair.of(MemoryModuleType.LONG_JUMP_MID_JUMP, MemoryStatus.VALUE_ABSENT),
                        Pair.of(MemoryModuleType.IS_IN_WATER, MemoryStatus.VALUE_ABSENT)));
    }

    /**
     * The family's frogspawn block is passed through to TryLaySpawnOnFluidNearLand, which places
     * that block.
     */
    private static ActivityData<Frog> initLaySpawnActivity(Block frogspawn) {
        return ActivityData.create(
                Activity.LAY_SPAWN,
                ImmutableList.of(
                        Pair.of(0, SetEntityLookTargetSometimes.create(EntityTypes.PLAYER, 6.0F, UniformInt.of(30, 60))),
                        Pair.of(1, StartAttacking.create(
                                (level, body) -> canAttack(body),
                                (_level, body) -> body.getBrain().getMemory(MemoryModuleType.NEAREST_ATTACKABLE))),
                        Pair.of(2, TryFindLandNearLiquid.create(8, 1.0F, FluidTags.FROG_TRIES_TO_FIND_LAND_NEAR)),
                        Pair.of(3, TryLaySpawnOnFluidNearLand.create(frogspawn)),
                        Pair.of(
                                4,
                                new RunOne(
                                        ImmutableList.of(
                                                Pair.of(RandomStroll.stroll(1.0F), 2),
                                                Pair.of(SetWalkTargetFromLookTarget.create(1.0F, 3), 1),
                                                Pair.of(new Croak(), 2),
                                                Pair.of(BehaviorBuilder.triggerIf(Entity::onGround), 1)))
                        )),
                ImmutableSet.of(
                        Pair.of(MemoryModuleType.LONG_JUMP_MID_JUMP, MemoryStatus.VALUE_ABSENT),
                        Pair.of(MemoryModuleType.IS_PREGNANT, MemoryStatus.VALUE_PRESENT)));
    }

    /**
     * Shared by both StartAttacking entries: while BehaviorUtils reports the mob breeding, this
     * returns false and no attack starts.
     */
    private static boolean canAttack(Mob body) {
        return !BehaviorUtils.isBreeding(body);
    }
}
