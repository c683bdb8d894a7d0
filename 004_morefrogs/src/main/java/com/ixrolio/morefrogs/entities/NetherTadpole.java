/*
 * Nether tadpole that reports the NETHER family, accepts only the super hot water bucket for
 * pickup, and yields the Nether tadpole bucket item.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class NetherTadpole extends Tadpole implements MFTadpole {
    public NetherTadpole(EntityType<? extends Tadpole> type, Level level) {
        super(type, level);
    }

    @Override
    public FrogFamily family() {
        return FrogFamily.NETHER;
    }

    public boolean canBePickedUpWithBucket(ItemStack itemStack) {
        // Any other stack, including an ordinary water bucket, returns false.
        return itemStack.is(MFItems.SUPER_HOT_WATER_BUCKET.get());
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(MFItems.NETHER_TADPOLE_BUCKET.get());
    }
}
