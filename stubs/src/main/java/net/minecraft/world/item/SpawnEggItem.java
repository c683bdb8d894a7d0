/*
 * Stand-in for Minecraft's SpawnEggItem: the spawn egg of an entity type; finds the egg of a type.
 */
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new ConcurrentHashMap<>();

    private final @Nullable EntityType<?> type;

    public SpawnEggItem(Item.Properties properties) {
        super(properties);
        this.type = properties.spawnEgg;
        if (type != null) BY_ID.put(type, this);
    }

    public @Nullable EntityType<?> getType() {
        return type;
    }

    /** The spawn egg of {@code type}, if it has one. */
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        SpawnEggItem egg = BY_ID.get(type);
        return egg == null ? Optional.empty() : Optional.of(BuiltInRegistries.ITEM.wrapAsHolder(egg));
    }
}
