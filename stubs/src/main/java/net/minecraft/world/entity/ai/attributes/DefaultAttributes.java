/*
 * Stand-in for Minecraft's DefaultAttributes: the attributes each kind of living entity starts with
 * (the game's own frog and tadpole here).
 * Mods add theirs through their loader (Fabric API's FabricDefaultAttributeRegistry).
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;

import org.jetbrains.annotations.Nullable;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>(Map.of(
            EntityTypes.FROG, Frog.createAttributes().build(),
            EntityTypes.TADPOLE, Tadpole.createAttributes().build()));

    private DefaultAttributes() {
    }

    public static @Nullable AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** Sets the attributes of a kind of entity, as the loader does for mods. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
