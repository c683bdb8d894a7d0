/*
 * Stand-in for Minecraft's EntityType: a kind of entity, how to make one, its size and category.
 */
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one entity kind: a factory, category, size, eye height, passenger attachment points,
 * tracking range and a translation key made from its registry id. The Builder gathers these with
 * defaults of 0.6 by 1.8, range 5 and eye height -1, which the constructor reads as unset and
 * turns into 85% of the height, so 1.8 gives 1.53.
 */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final boolean fireImmune;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final List<Vec3> passengerAttachments;
    private final int clientTrackingRange;
    private final String descriptionId;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.fireImmune = builder.fireImmune;
        this.width = builder.width;
        this.height = builder.height;
        this.eyeHeight = builder.eyeHeight >= 0 ? builder.eyeHeight : builder.height * 0.85F;
        this.passengerAttachments = builder.passengerAttachments;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.descriptionId = key.identifier().toLanguageKey("entity");
    }

    /** A new entity of this type in {@code level}, or null if this type can't be made so. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public List<Vec3> getPassengerAttachments() {
        return passengerAttachments;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean fireImmune;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1;
        private List<Vec3> passengerAttachments = List.of();
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> passengerAttachments(Vec3... attachments) {
            this.passengerAttachments = List.of(attachments);
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            this.clientTrackingRange = chunks;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
