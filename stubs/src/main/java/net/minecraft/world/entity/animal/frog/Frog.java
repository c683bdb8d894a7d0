/*
 * Stand-in for Minecraft's Frog: an animal with a variant (temperate until set), its attributes,
 * its brain and its young.
 */
package net.minecraft.world.entity.animal.frog;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Frog extends Animal {
    private static final Brain.Provider<Frog> BRAIN_PROVIDER = Brain.provider(List.of(), FrogAi::getActivities);

    /**
     * A plain field here, neither saved nor synced, whereas Minecraft's Frog keeps its variant in
     * synched entity data.
     */
    private Holder<FrogVariant> variant;

    public Frog(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        variant = level.registryAccess().lookupOrThrow(Registries.FROG_VARIANT).get(FrogVariants.TEMPERATE).orElseThrow();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MOVEMENT_SPEED, 1.0)
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0);
    }

    public Holder<FrogVariant> getVariant() {
        return variant;
    }

    private void setVariant(Holder<FrogVariant> variant) {
        this.variant = variant;
    }

    @Override
    protected Brain<Frog> makeBrain(Brain.Packed packed) {
        return BRAIN_PROVIDER.makeBrain(this, packed);
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        Frog baby = EntityTypes.FROG.create(level, EntitySpawnReason.BREEDING);
        if (baby != null) FrogAi.initMemories(baby, level.getRandom());
        return baby;
    }
}
