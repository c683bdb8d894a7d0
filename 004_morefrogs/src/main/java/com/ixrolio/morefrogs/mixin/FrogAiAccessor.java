/*
 * Exposes FrogAi's static setup methods through Mixin invokers. Callers can then seed a frog's
 * brain memories and build its core, swim, tongue and jump activities outside FrogAi.
 */
package com.ixrolio.morefrogs.mixin;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.ActivityData;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogAi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FrogAi.class)
public interface FrogAiAccessor {

    /**
     * Mixin replaces each body with a call to the matching FrogAi method, so the AssertionError is
     * only reached if the accessor was never applied.
     */
    @Invoker("initMemories")
    static void morefrogs$initMemories(Frog frog, RandomSource random) {
        throw new AssertionError();
    }

    @Invoker("initCoreActivity")
    static ActivityData<Frog> morefrogs$initCoreActivity() {
        throw new AssertionError();
    }

    @Invoker("initSwimActivity")
    static ActivityData<Frog> morefrogs$initSwimActivity() {
        throw new AssertionError();
    }

    @Invoker("initTongueActivity")
    static ActivityData<Frog> morefrogs$initTongueActivity() {
        throw new AssertionError();
    }

    @Invoker("initJumpActivity")
    static ActivityData<Frog> morefrogs$initJumpActivity() {
        throw new AssertionError();
    }
}
