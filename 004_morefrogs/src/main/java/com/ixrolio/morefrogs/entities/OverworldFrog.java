/*
 * Overworld frog type whose variant drives its behaviour. Frogs spawned above height 256 become
 * Dusk and Dawn, which ignore fall damage and fall at half speed. The Poison Dart variant poisons
 * non-creative players who strike it bare-handed. Other spawns pick Sculk or Poison Dart by biome
 * tag, or Wood otherwise.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFTags;
import com.ixrolio.morefrogs.registry.MFVariants;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

public class OverworldFrog extends MFFrog {
    // Frogs spawning above this height become the Dusk and Dawn variant
    public static final int DUSK_AND_DAWN_MIN_Y = 256;

    // Poison Dart frogs poison players who hit them bare-handed (20 seconds)
    private static final int POISON_TICKS = 400;
    /**
     * The amplifier is zero-based, so 2 applies Poison III.
     */
    private static final int POISON_AMPLIFIER = 2;

    public OverworldFrog(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    public FrogFamily family() {
        return FrogFamily.OVERWORLD;
    }

    @Override
    protected ResourceKey<FrogVariant> defaultVariant() {
        return MFVariants.WOOD;
    }

    @Override
    protected ResourceKey<FrogVariant> variantFor(Holder<Biome> biome, BlockPos pos) {
        // The height test is strict and runs before the biome tags: y 256 falls through to the
        // tags, while y 257 gives DUSK_AND_DAWN even in a sculk biome.
        if (pos.getY() > DUSK_AND_DAWN_MIN_Y) return MFVariants.DUSK_AND_DAWN;
        if (biome.is(MFTags.SPAWNS_SCULK_VARIANT_FROGS)) return MFVariants.SCULK;
        if (biome.is(MFTags.SPAWNS_POISON_DART_VARIANT_FROGS)) return MFVariants.POISON_DART;
        return MFVariants.WOOD;
    }

    private boolean isDuskAndDawn() {
        return this.getVariant().is(MFVariants.DUSK_AND_DAWN);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false drops fall damage entirely for this variant before any other handling.
        if (source.is(DamageTypes.FALL) && isDuskAndDawn()) return false;
        // Poison Dart frogs poison non-creative players attacking with an empty main hand
        if (
                source.is(DamageTypes.PLAYER_ATTACK)
                && source.getDirectEntity() instanceof ServerPlayer player
                && !player.getAbilities().instabuild
                && player.getMainHandItem().isEmpty()
                && this.getVariant().is(MFVariants.POISON_DART)
        ) {
            // Applied before super.hurtServer and regardless of its result, with this frog
            // recorded as the source of the effect.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, POISON_AMPLIFIER), this);
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void travel(Vec3 input) {
        super.travel(input);
        // Dusk & Dawn frogs fall at half speed
        if (this.isEffectiveAi() && isDuskAndDawn()) {
            Vec3 motion = this.getDeltaMovement();
            if (motion.y < 0d)
                this.setDeltaMovement(motion.x, motion.y * 0.5d, motion.z);
        }
    }
}
