/*
 * End tadpole that reports the END family through MFTadpole and yields the End tadpole bucket item
 * when scooped up.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EndTadpole extends Tadpole implements MFTadpole {
    public EndTadpole(EntityType<? extends Tadpole> type, Level level) {
        super(type, level);
    }

    @Override
    public FrogFamily family() {
        return FrogFamily.END;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // Builds a fresh stack on every call rather than handing out a shared instance.
        return new ItemStack(MFItems.END_TADPOLE_BUCKET.get());
    }
}
