/*
 * Adds extra loot when an entity dies to a frog. It reads the damage source and victim from the
 * loot context, then looks up the drops listed for the victim's type in FrogDropRules. Each drop
 * whose variant matches the killing frog gets a chance roll and a count roll, and the resulting
 * stacks go to the consumer.
 */
package com.ixrolio.morefrogs.loot;

import com.ixrolio.morefrogs.config.FrogDropRules;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Extra drops for an entity killed by a frog. The drops for each victim type and frog variant
 * come from {@link FrogDropRules}.
 */
public final class FrogDrops {

    private FrogDrops() {}

    /**
     * Emits nothing unless the damage source's entity is a Frog and the context holds a victim, so
     * ordinary kills yield no extra stacks.
     */
    public static void addDrops(LootContext ctx, Consumer<ItemStack> out) {
        DamageSource source = ctx.getOptional(LootContextParams.DAMAGE_SOURCE);
        if (source == null || !(source.getEntity() instanceof Frog frog)) return;
        Entity victim = ctx.getOptional(LootContextParams.THIS_ENTITY);
        if (victim == null) return;

        List<FrogDropRules.Drop> drops = FrogDropRules.get().forVictim(victim.getType());
        if (drops.isEmpty()) return;
        Holder<FrogVariant> variant = frog.getVariant();
        RandomSource random = ctx.getRandom();
        for (FrogDropRules.Drop drop : drops) {
            // nextFloat is in [0, 1), so a chance of 0 never drops and a chance of 1 or more
            // always drops; drops for other variants are skipped without using a random roll.
            if (variant.is(drop.variant()) && random.nextFloat() < drop.chance()) {
                // The count is uniform over min..max inclusive: with min 1 and max 3, nextInt(3)
                // gives 0 to 2, so the count is 1 to 3. When max is not above min, the count is
                // just min.
                int count = drop.min() + (drop.max() > drop.min()
                    ? random.nextInt(drop.max() - drop.min() + 1) : 0);
                out.accept(new ItemStack(drop.item(), count));
            }
        }
    }
}
