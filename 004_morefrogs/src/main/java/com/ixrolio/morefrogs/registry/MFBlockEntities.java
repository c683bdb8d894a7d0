/*
 * Registers the block entity types for the light-at-the-end and skybox blocks, binding each type
 * to its block supplier from MFBlocks.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.blocks.entities.LightAtTheEndBlockEntity;
import com.ixrolio.morefrogs.blocks.entities.SkyboxBlockEntity;
import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class MFBlockEntities {
    /**
     * The block goes in as a supplier, so this initializer never reads the block itself.
     */
    public static final Supplier<BlockEntityType<LightAtTheEndBlockEntity>> LIGHT_AT_THE_END =
            Services.REGISTRY.registerBlockEntity("light_at_the_end", LightAtTheEndBlockEntity::new, MFBlocks.LIGHT_AT_THE_END);
    public static final Supplier<BlockEntityType<SkyboxBlockEntity>> SKYBOX =
            Services.REGISTRY.registerBlockEntity("skybox", SkyboxBlockEntity::new, MFBlocks.SKYBOX);

    private MFBlockEntities() {
    }

    /**
     * Calling this loads the class, and loading runs the field initializers above and their
     * registrations.
     */
    public static void init() {
    }
}
