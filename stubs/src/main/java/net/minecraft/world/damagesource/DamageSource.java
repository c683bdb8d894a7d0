/*
 * Stand-in for Minecraft's DamageSource: one hurt, of a damage type, with what dealt it directly
 * (an arrow, a fist's owner) and who caused it.
 */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public @Nullable Entity getDirectEntity() {
        return directEntity;
    }

    public @Nullable Entity getEntity() {
        return causingEntity;
    }
}
