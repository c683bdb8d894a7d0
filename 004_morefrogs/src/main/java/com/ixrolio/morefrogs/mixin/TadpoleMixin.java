/*
 * Grows a tadpole of a frog family into that family's frog, by replacing the FROG entity type read
 * inside Tadpole.ageUp. Other tadpoles keep the vanilla frog.
 */
package com.ixrolio.morefrogs.mixin;

import com.ixrolio.morefrogs.entities.MFTadpole;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Tadpole.class)
public abstract class TadpoleMixin {

    @ModifyExpressionValue(
        method = "ageUp",
        at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/EntityTypes;FROG:Lnet/minecraft/world/entity/EntityType;")
    )
    @SuppressWarnings("unchecked")
    private EntityType<Frog> morefrogs$familyFrog(EntityType<Frog> original) {
        return (Object) this instanceof MFTadpole tadpole ? (EntityType<Frog>) tadpole.family().frog() : original;
    }
}
