/*
 * Stand-in for Minecraft's Items: the game's own items the mods and their defaults name, and the
 * spawn eggs and buckets of the game's own entities and fluids here.
 */
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p), new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p), new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    /**
     * Carries no default bucket entity data, unlike Minecraft's tadpole bucket, which starts with
     * an empty one.
     */
    public static final Item TADPOLE_BUCKET = register("tadpole_bucket",
            p -> new MobBucketItem(EntityTypes.TADPOLE, Fluids.WATER, SoundEvents.BUCKET_EMPTY_TADPOLE, p), new Item.Properties().stacksTo(1));
    public static final Item FROG_SPAWN_EGG = register("frog_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(EntityTypes.FROG));
    public static final Item SLIME_SPAWN_EGG = register("slime_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(EntityTypes.SLIME));
    public static final Item MAGMA_CUBE_SPAWN_EGG = register("magma_cube_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(EntityTypes.MAGMA_CUBE));
    public static final Item SLIME_BALL = register("slime_ball", Item::new, new Item.Properties());
    /**
     * This and the other block items below, from the froglights to blue ice, are plain items here,
     * not BlockItems: they get item.minecraft.<name> rather than Minecraft's
     * block.minecraft.<name>, and Item.byBlock does not find them.
     */
    public static final Item OCHRE_FROGLIGHT = register("ochre_froglight", Item::new, new Item.Properties());
    public static final Item PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", Item::new, new Item.Properties());
    public static final Item VERDANT_FROGLIGHT = register("verdant_froglight", Item::new, new Item.Properties());
    // Named by morefrogs' default frog drops.
    public static final Item MAGMA_BLOCK = register("magma_block", Item::new, new Item.Properties());
    public static final Item MAGMA_CREAM = register("magma_cream", Item::new, new Item.Properties());
    public static final Item SHROOMLIGHT = register("shroomlight", Item::new, new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", Item::new, new Item.Properties());
    public static final Item CHORUS_FRUIT = register("chorus_fruit", Item::new, new Item.Properties());
    public static final Item SCULK = register("sculk", Item::new, new Item.Properties());
    public static final Item BLUE_ICE = register("blue_ice", Item::new, new Item.Properties());

    private Items() {
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
