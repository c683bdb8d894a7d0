/*
 * Raises the block light that the entity renderer reports for frogs of the SCULK, SPIRIT or ENDER
 * variants, so they look lit even in dark places. It adjusts the value after the vanilla method
 * has computed it, and every other entity keeps its original value.
 */
package com.ixrolio.morefrogs.mixin;

import com.ixrolio.morefrogs.registry.MFVariants;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {

    @ModifyReturnValue(method = "getBlockLightLevel", at = @At("RETURN"))
    private int morefrogs$glowingFrogs(int original, Entity entity, BlockPos pos) {
        if (entity instanceof Frog frog) {
            Holder<FrogVariant> variant = frog.getVariant();
            if (variant.is(MFVariants.SCULK) || variant.is(MFVariants.SPIRIT) || variant.is(MFVariants.ENDER)) {
                // 15 is the top block light level, so these variants draw at full brightness
                // whatever the light at their position.
                return 15;
            }
        }
        return original;
    }
}
