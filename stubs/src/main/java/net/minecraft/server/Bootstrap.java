/*
 * Stand-in for Minecraft's Bootstrap: fills the built-in registries with the game's own entries
 * before any mod runs.
 */
package net.minecraft.server;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Each class registers its entries as it initializes; fluids come before the blocks holding them.
        for (Class<?> entries : new Class<?>[] {Fluids.class, Blocks.class, SoundEvents.class, Attributes.class, MobEffects.class,
                EntityTypes.class, Items.class, Enchantments.class}) {
            try {
                Class.forName(entries.getName(), true, entries.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
