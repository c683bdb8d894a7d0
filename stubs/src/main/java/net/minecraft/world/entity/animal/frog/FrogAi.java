/*
 * Stand-in for Minecraft's FrogAi: a frog's activities and starting memories. The activities are
 * named here, for the brain a frog is built with; the stand-in world runs no AI.
 */
package net.minecraft.world.entity.animal.frog;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.ActivityData;
import net.minecraft.world.entity.schedule.Activity;

public final class FrogAi {
    private FrogAi() {
    }

    public static List<ActivityData<Frog>> getActivities(Frog frog) {
        return List.of(initCoreActivity(), initSwimActivity(), initTongueActivity(), initJumpActivity());
    }

    /** Sets up the memories a new frog starts with; it starts with none. */
    static void initMemories(Frog frog, RandomSource random) {
    }

    private static ActivityData<Frog> initCoreActivity() {
        return ActivityData.create(Activity.CORE, ImmutableList.of(), ImmutableSet.of());
    }

    private static ActivityData<Frog> initSwimActivity() {
        return ActivityData.create(Activity.SWIM, ImmutableList.of(), ImmutableSet.of());
    }

    private static ActivityData<Frog> initTongueActivity() {
        return ActivityData.create(Activity.TONGUE, ImmutableList.of(), ImmutableSet.of());
    }

    private static ActivityData<Frog> initJumpActivity() {
        return ActivityData.create(Activity.LONG_JUMP, ImmutableList.of(), ImmutableSet.of());
    }
}
