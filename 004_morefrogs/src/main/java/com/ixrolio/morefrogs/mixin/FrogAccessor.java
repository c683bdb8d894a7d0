/*
 * Exposes Frog's own setVariant method through a Mixin invoker, so code can set a frog's variant
 * by casting the Frog to this interface.
 */
package com.ixrolio.morefrogs.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Frog.class)
public interface FrogAccessor {

    @Invoker("setVariant")
    void morefrogs$setVariant(Holder<FrogVariant> variant);
}
