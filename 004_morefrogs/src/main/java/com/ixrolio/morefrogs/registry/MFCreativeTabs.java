/*
 * Registers one creative tab with the end frog spawn egg as its icon, listing the spawn eggs,
 * tadpole buckets, the super hot water bucket, the two plain items and two placeable blocks.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Supplier;

import net.minecraft.world.item.CreativeModeTab;

public final class MFCreativeTabs {
    public static final Supplier<CreativeModeTab> MAIN = Services.REGISTRY.registerCreativeTab(
                    "main",
                    MFItems.END_FROG_SPAWN_EGG,
                    output -> {
                        output.accept(MFItems.OVERWORLD_FROG_SPAWN_EGG.get());
                        output.accept(MFItems.NETHER_FROG_SPAWN_EGG.get());
                        output.accept(MFItems.END_FROG_SPAWN_EGG.get());
                        output.accept(MFItems.OVERWORLD_TADPOLE_BUCKET.get());
                        output.accept(MFItems.NETHER_TADPOLE_BUCKET.get());
                        output.accept(MFItems.END_TADPOLE_BUCKET.get());
                        output.accept(MFItems.SUPER_HOT_WATER_BUCKET.get());
                        output.accept(MFItems.MULCH.get());
                        output.accept(MFItems.SKYBOX_CORE.get());
                        // Blocks are accepted as ItemLike, which resolves to the BlockItem
                        // registered with them in MFBlocks.registerWithItem.
                        output.accept(MFBlocks.SKYBOX.get());
                        output.accept(MFBlocks.LIGHT_AT_THE_END.get());
                    });

    private MFCreativeTabs() {
    }

    public static void init() {
    }
}
