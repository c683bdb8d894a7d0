/*
 * Defines the End member of the frog families: it supplies an attribute builder, reports the END
 * family, and gives MFFrog the default and biome-based variant choices that the shared constructor
 * and spawn logic apply.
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

public class EndFrog extends MFFrog {
    public EndFrog(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the vanilla frog attributes and sets max health to 80 and attack damage to 40.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Frog.createAttributes()
                .add(Attributes.MAX_HEALTH, 80d)
                .add(Attributes.ATTACK_DAMAGE, 40d);
    }

    @Override
    public FrogFamily family() {
        return FrogFamily.END;
    }

    @Override
    protected ResourceKey<FrogVariant> defaultVariant() {
        return MFVariants.PURPUR;
    }

    @Override
    protected ResourceKey<FrogVariant> variantFor(Holder<Biome> biome, BlockPos pos) {
        // Biomes tagged for ender frogs give ENDER, and every other biome falls back to PURPUR,
        // which is also the constructor default.
        return biome.is(MFTags.SPAWNS_ENDER_VARIANT_FROGS) ? MFVariants.ENDER : MFVariants.PURPUR;
    }
}
