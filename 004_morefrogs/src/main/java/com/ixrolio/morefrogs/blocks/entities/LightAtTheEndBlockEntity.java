/*
 * Block entity that reuses the vanilla end portal entity, so it can use end-portal style
 * rendering, under this mod's own block entity type. It changes only which faces are drawn.
 */
package com.ixrolio.morefrogs.blocks.entities;

import com.ixrolio.morefrogs.registry.MFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LightAtTheEndBlockEntity extends TheEndPortalBlockEntity {

    public LightAtTheEndBlockEntity(BlockPos pos, BlockState state) {
        // The type is read from the registry at construction time, so MFBlockEntities must be
        // initialised before any of these entities exist.
        super(MFBlockEntities.LIGHT_AT_THE_END.get(), pos, state);
    }

    @Override
    public boolean shouldRenderFace(Direction direction) {
        // With no level attached, no face is drawn. Otherwise a face is drawn only when
        // Block.shouldRenderFace allows it against the neighbouring block in that direction, so
        // faces hidden by an occluding neighbour are skipped.
        return this.level != null
                && Block.shouldRenderFace(
                        this.getBlockState(),
                        this.level.getBlockState(this.getBlockPos().relative(direction)),
                        direction
                );
    }
}
