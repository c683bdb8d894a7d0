package com.ixrolio.morefrogs.compat.jei;

import com.ixrolio.morefrogs.mixin.FrogAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Cached client-side entity instances used to draw the JEI scenes, one per entity type and client level.
 */
final class JeiEntities {

    private static final Map<EntityType<?>, LivingEntity> CACHE = new HashMap<>();
    private static @Nullable Level cachedLevel;
    private static int nextId = -10_000;

    private JeiEntities() {}

    /** A frog configured with the given variant in the current client level, or null without one. */
    static @Nullable Frog frog(EntityType<?> type, ResourceKey<FrogVariant> variant) {
        if (!(get(type) instanceof Frog frog)) return null;
        frog.level().registryAccess().lookupOrThrow(Registries.FROG_VARIANT).get(variant)
                .ifPresent(((FrogAccessor) frog)::morefrogs$setVariant);
        return frog;
    }

    /** A cached instance of the type in the current client level, or null while there is no level. */
    static @Nullable LivingEntity get(EntityType<?> type) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return null;
        if (level != cachedLevel) {
            CACHE.clear();
            cachedLevel = level;
        }
        return CACHE.computeIfAbsent(type, t -> create(t, level));
    }

    private static @Nullable LivingEntity create(EntityType<?> type, Level level) {
        Entity entity = type.create(level, EntitySpawnReason.LOAD);
        if (!(entity instanceof LivingEntity living)) return null;
        // Negative ids can never collide with real entities; the icons never enter the world.
        living.setId(nextId--);
        if (living instanceof AbstractCubeMob cube) cube.setSize(1, true);
        return living;
    }
}
