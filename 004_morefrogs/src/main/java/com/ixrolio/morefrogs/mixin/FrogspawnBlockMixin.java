/*
 * Changes which tadpole type a frogspawn block hatches by replacing the TADPOLE entity type read
 * inside spawnTadpoles. Blocks that are MFFrogspawnBlock use their own family. Other frogspawn
 * picks a family from the fluid below it, then from biome tags, then from height, in that order.
 * When nothing matches, the vanilla tadpole is kept.
 */
package com.ixrolio.morefrogs.mixin;

import com.ixrolio.morefrogs.blocks.MFFrogspawnBlock;
import com.ixrolio.morefrogs.entities.FrogFamily;
import com.ixrolio.morefrogs.entities.OverworldFrog;
import com.ixrolio.morefrogs.fluids.SuperHotWaterFluid;
import com.ixrolio.morefrogs.registry.MFTags;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.FrogspawnBlock;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Hatches the tadpole of the frogspawn's family, or of the family chosen by the spawn's location. */
@Mixin(FrogspawnBlock.class)
public abstract class FrogspawnBlockMixin {

    @ModifyExpressionValue(
        method = "spawnTadpoles",
        at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/EntityTypes;TADPOLE:Lnet/minecraft/world/entity/EntityType;")
    )
    private EntityType<Tadpole> morefrogs$familyTadpoles(EntityType<Tadpole> original,
                                                         @Local(argsOnly = true) ServerLevel level,
                                                         @Local(argsOnly = true) BlockPos pos) {
        // The cast through Object is needed because the mixin class has no compile-time link to
        // MFFrogspawnBlock; at runtime this is the frogspawn block instance.
        FrogFamily family = (Object) this instanceof MFFrogspawnBlock frogspawn
            ? frogspawn.family() : morefrogs$familyAt(level, pos);
        // A null family, from the block or from the location lookup, leaves the vanilla tadpole
        // type in place; the tadpole from a family is cast without a check.
        return family != null ? (EntityType<Tadpole>) family.tadpole() : original;
    }

    @Unique
    private static @Nullable FrogFamily morefrogs$familyAt(ServerLevel level, BlockPos pos) {
        // Super hot water directly under the spawn is checked first, so it gives NETHER whatever
        // the biome's tags are.
        FluidState belowFluid = level.getFluidState(pos.below());
        if (SuperHotWaterFluid.is(belowFluid)) return FrogFamily.NETHER;
        Holder<Biome> biome = level.getBiome(pos);
        // Tag groups are tried in the order nether, end, overworld and the first match wins, so a
        // biome tagged for both a nether and an end variant hatches NETHER tadpoles.
        if (biome.is(MFTags.SPAWNS_INFERNAL_VARIANT_FROGS) || biome.is(MFTags.SPAWNS_CRIMSON_VARIANT_FROGS)
            || biome.is(MFTags.SPAWNS_WARPED_VARIANT_FROGS) || biome.is(MFTags.SPAWNS_SPIRIT_VARIANT_FROGS)) {
            return FrogFamily.NETHER;
        }
        if (biome.is(MFTags.SPAWNS_PURPUR_VARIANT_FROGS) || biome.is(MFTags.SPAWNS_ENDER_VARIANT_FROGS)) {
            return FrogFamily.END;
        }
        // The height test applies only after every tag check fails: spawn at y 300 in an untagged
        // biome gives OVERWORLD, while at y 256 it gives null.
        if (biome.is(MFTags.SPAWNS_SCULK_VARIANT_FROGS) || biome.is(MFTags.SPAWNS_POISON_DART_VARIANT_FROGS)
            || biome.is(MFTags.SPAWNS_WOOD_VARIANT_FROGS) || pos.getY() > OverworldFrog.DUSK_AND_DAWN_MIN_Y) {
            return FrogFamily.OVERWORLD;
        }
        return null;
    }
}
