/*
 * Registers the mod's items: two fuel items, a spawn egg per frog type, a tadpole bucket per
 * family and a bucket of super hot water. Helper methods build properties keyed to each item's
 * identifier. Every lookup of an entity type or fluid is deferred into the item factory, so the
 * suppliers from MFEntities and MFFluids are read only when the registry helper builds the item.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.Constants;
import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

public final class MFItems {
    /**
     * The burn time is not a number here but a key into the context int provider registry, named
     * through cooking/time_mulch.
     */
    public static final Supplier<Item> MULCH = Services.REGISTRY.registerItem(
            "mulch",
            id -> new Item(props(id).cookingFuel(cookingTime("time_mulch"))));
    public static final Supplier<Item> SKYBOX_CORE = Services.REGISTRY.registerItem(
            "skybox_core",
            id -> new Item(props(id).cookingFuel(cookingTime("time_skybox_core"))));
    public static final Supplier<Item> NETHER_FROG_SPAWN_EGG = spawnEgg("nether_frog_spawn_egg", MFEntities.NETHER_FROG);
    public static final Supplier<Item> END_FROG_SPAWN_EGG = spawnEgg("end_frog_spawn_egg", MFEntities.END_FROG);
    public static final Supplier<Item> OVERWORLD_FROG_SPAWN_EGG = spawnEgg("overworld_frog_spawn_egg", MFEntities.OVERWORLD_FROG);
    /**
     * Nether tadpoles are released into super hot water, and end and overworld tadpoles into plain
     * water; the fluid is wrapped in a supplier so the MFFluids lookup waits for the factory.
     */
    public static final Supplier<Item> NETHER_TADPOLE_BUCKET = tadpoleBucket("nether_tadpole_bucket", MFEntities.NETHER_TADPOLE, () -> MFFluids.SUPER_HOT_WATER.get());
    public static final Supplier<Item> END_TADPOLE_BUCKET = tadpoleBucket("end_tadpole_bucket", MFEntities.END_TADPOLE, () -> Fluids.WATER);
    public static final Supplier<Item> OVERWORLD_TADPOLE_BUCKET = tadpoleBucket("overworld_tadpole_bucket", MFEntities.OVERWORLD_TADPOLE, () -> Fluids.WATER);
    /**
     * Carries the source fluid and holds one per stack; using it in crafting leaves an empty
     * bucket behind.
     */
    public static final Supplier<Item> SUPER_HOT_WATER_BUCKET = Services.REGISTRY.registerItem(
            "super_hot_water_bucket",
            id -> new BucketItem(
                    MFFluids.SUPER_HOT_WATER.get(),
                    props(id).craftRemainder(Items.BUCKET).stacksTo(1)));

    private MFItems() {
    }

    public static void init() {
    }

    private static Item.Properties props(Identifier id) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id));
    }

    /**
     * For example, "time_mulch" becomes the key for Constants.id("cooking/time_mulch") in
     * Registries.CONTEXT_INT_PROVIDER.
     */
    private static ResourceKey<ContextIntProvider> cookingTime(String name) {
        return ResourceKey.create(Registries.CONTEXT_INT_PROVIDER, Constants.id("cooking/" + name));
    }

    /**
     * type.get() runs inside the factory, so the entity type must be registered by the time the
     * egg is built.
     */
    private static Supplier<Item> spawnEgg(String name, Supplier<? extends EntityType<?>> type) {
        return Services.REGISTRY.registerItem(name, id -> new SpawnEggItem(props(id).spawnEgg(type.get())));
    }

    /**
     * Every tadpole bucket plays the vanilla tadpole emptying sound, holds one per stack and
     * starts with empty bucket entity data.
     */
    private static Supplier<Item> tadpoleBucket(
            String name,
            Supplier<? extends EntityType<? extends Mob>> type,
            Supplier<Fluid> fluid) {
        return Services.REGISTRY.registerItem(
                name,
                id -> new MobBucketItem(
                        type.get(),
                        fluid.get(),
                        SoundEvents.BUCKET_EMPTY_TADPOLE,
                        props(id).stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY)));
    }
}
