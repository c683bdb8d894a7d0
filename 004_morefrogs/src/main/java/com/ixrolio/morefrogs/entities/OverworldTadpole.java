/*
 * Overworld tadpole that reports the OVERWORLD family through MFTadpole and yields the Overworld
 * tadpole bucket item when scooped into a bucket.
 */
package com.ixrolio.morefrogs.entities;

import com.ixrolio.morefrogs.registry.MFItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class OverworldTadpole extends Tadpole implements MFTadpole {
    public OverworldTadpole(EntityType<? extends Tadpole> type, Level level) {
        super(type, level);
    }

    @Override
    public FrogFamily family() {
        return FrogFamily.OVERWORLD;
    }

    @Override
    public ItemStack getBucketItemStack() {
        // Returns a new stack on every call rather than a shared instance.
        return new ItemStack(MFItems.OVERWORLD_TADPOLE_BUCKET.get());
    }
}
