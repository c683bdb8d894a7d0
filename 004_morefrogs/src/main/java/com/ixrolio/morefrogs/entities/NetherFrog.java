/*
 * Nether frog type with 20 health and 15 attack damage built on the vanilla frog base, the NETHER
 * family, and a variant chosen from Nether biome tags, with INFERNAL as both default and fallback.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFTags;
import com.ixrolio.morefrogs.registry.MFVariants;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class NetherFrog extends MFFrog {
    public NetherFrog(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Frog.createAttributes()
                .add(Attributes.MAX_HEALTH, 20d)
                .add(Attributes.ATTACK_DAMAGE, 15d);
    }

    @Override
    public FrogFamily family() {
        return FrogFamily.NETHER;
    }

    @Override
    protected ResourceKey<FrogVariant> defaultVariant() {
        // Same key as the untagged fallback in variantFor, so an untagged spawn keeps the variant
        // from the constructor.
        return MFVariants.INFERNAL;
    }

    @Override
    protected ResourceKey<FrogVariant> variantFor(Holder<Biome> biome, BlockPos pos) {
        // Tags are checked in the order crimson, warped, spirit, so a biome in several tags takes
        // the first match: a biome tagged both crimson and spirit yields CRIMSON. Untagged biomes
        // get INFERNAL.
        if (biome.is(MFTags.SPAWNS_CRIMSON_VARIANT_FROGS)) return MFVariants.CRIMSON;
        if (biome.is(MFTags.SPAWNS_WARPED_VARIANT_FROGS)) return MFVariants.WARPED;
        if (biome.is(MFTags.SPAWNS_SPIRIT_VARIANT_FROGS)) return MFVariants.SPIRIT;
        return MFVariants.INFERNAL;
    }
}
