package com.ixrolio.morefrogs.compat;

import com.ixrolio.morefrogs.config.FrogDropRules;
import com.ixrolio.morefrogs.registry.MFEntities;
import com.ixrolio.morefrogs.registry.MFVariants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.animal.frog.FrogVariants;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * One "frog variant + victim -> drops" mapping.
 *
 * <p>Built from the loaded drop rules ({@link FrogDropRules#get()}) plus the vanilla froglight drops.
 *
 * @param variant  the frog variant that eats the victim
 * @param frogType the frog entity type of that variant
 * @param victim   what it eats
 * @param outputs  everything that can come out, in insertion order
 */
public record FrogDropRecipe(
        ResourceKey<FrogVariant> variant,
        EntityType<?> frogType,
        EntityType<?> victim,
        List<Output> outputs
) {
    /**
     * One drop.
     *
     * @param stack   the item
     * @param chance  1.0 means guaranteed
     * @param min     minimum count
     * @param max     maximum count
     * @param vanilla true for the built-in drops rather than the configured ones
     */
    public record Output(ItemStack stack, float chance, int min, int max, boolean vanilla) {
    }

    // Variants that belong to the nether and end frog entities.
    private static final Set<ResourceKey<FrogVariant>> NETHER_VARIANTS = Set.of(
            MFVariants.INFERNAL, MFVariants.CRIMSON, MFVariants.WARPED, MFVariants.SPIRIT);

    private static final Set<ResourceKey<FrogVariant>> END_VARIANTS = Set.of(
            MFVariants.PURPUR, MFVariants.ENDER);

    /**
     * Build the recipe list: one recipe per (variant, victim), so a variant that eats nothing
     * contributes none.
     */
    public static List<FrogDropRecipe> build() {
        Map<ResourceKey<FrogVariant>, Map<EntityType<?>, List<Output>>> grouped = new LinkedHashMap<>();

        // The vanilla biome frogs and their froglights.
        addVanilla(grouped, FrogVariants.TEMPERATE, Items.OCHRE_FROGLIGHT);
        addVanilla(grouped, FrogVariants.WARM, Items.PEARLESCENT_FROGLIGHT);
        addVanilla(grouped, FrogVariants.COLD, Items.VERDANT_FROGLIGHT);

        for (FrogDropRules.Drop drop : FrogDropRules.get().all()) {
            List<Output> outputs = grouped
                    .computeIfAbsent(drop.variant(), key -> new LinkedHashMap<>())
                    .computeIfAbsent(drop.victim(), key -> new ArrayList<>());

            // A non-vanilla variant eating a slime also lists the slime ball, ahead of its configured drops.
            if (outputs.isEmpty() && drop.victim() == EntityTypes.SLIME && !isVanilla(drop.variant())) {
                outputs.add(new Output(new ItemStack(Items.SLIME_BALL), 1.0F, 0, 2, true));
            }

            outputs.add(new Output(
                    new ItemStack(drop.item()),
                    drop.chance(),
                    drop.min(),
                    drop.max(),
                    false));
        }

        List<FrogDropRecipe> recipes = new ArrayList<>();
        grouped.forEach((variant, byVictim) -> byVictim.forEach((victim, outputs) -> recipes.add(
                new FrogDropRecipe(variant, frogTypeFor(variant), victim, List.copyOf(outputs)))));
        return recipes;
    }

    private static void addVanilla(
            Map<ResourceKey<FrogVariant>, Map<EntityType<?>, List<Output>>> grouped,
            ResourceKey<FrogVariant> variant,
            Item froglight) {
        Map<EntityType<?>, List<Output>> byVictim = grouped.computeIfAbsent(variant, key -> new LinkedHashMap<>());

        byVictim.computeIfAbsent(EntityTypes.MAGMA_CUBE, key -> new ArrayList<>())
                .add(new Output(new ItemStack(froglight), 1.0F, 1, 1, true));

        byVictim.computeIfAbsent(EntityTypes.SLIME, key -> new ArrayList<>())
                .add(new Output(new ItemStack(Items.SLIME_BALL), 1.0F, 1, 1, true));
    }

    private static boolean isVanilla(ResourceKey<FrogVariant> variant) {
        return variant.identifier().getNamespace().equals("minecraft");
    }

    /** The frog entity type a variant belongs to; the vanilla frog for variants outside this mod. */
    public static EntityType<?> frogTypeFor(ResourceKey<FrogVariant> variant) {
        if (!variant.identifier().getNamespace().equals("morefrogs")) {
            return EntityTypes.FROG;
        }

        if (NETHER_VARIANTS.contains(variant)) {
            return MFEntities.NETHER_FROG.get();
        }

        if (END_VARIANTS.contains(variant)) {
            return MFEntities.END_FROG.get();
        }

        return MFEntities.OVERWORLD_FROG.get();
    }

    /** The spawn egg for the frog itself, if there is one. */
    public Optional<ItemStack> frogEgg() {
        return egg(frogType);
    }

    /** The spawn egg for the victim, if there is one. */
    public Optional<ItemStack> victimEgg() {
        return egg(victim);
    }

    private static Optional<ItemStack> egg(EntityType<?> type) {
        return SpawnEggItem.byId(type).map(Holder::value).map(ItemStack::new);
    }

    /**
     * The variant's display name from its lang key, falling back to a name built from the id.
     */
    public Component variantName() {
        String path = variant.identifier().getPath();
        String fallback = Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ') + " Frog";
        return Component.translatableWithFallback(
                "frog_variant." + variant.identifier().getNamespace() + "." + path,
                fallback);
    }
}
