/*
 * Plain block whose only added behaviour is to create a LightAtTheEndBlockEntity at every position
 * where it exists. The look and face culling of the block come from that entity and its client
 * renderer, not from this class.
 */
package com.ixrolio.morefrogs.blocks;

import com.ixrolio.morefrogs.blocks.entities.LightAtTheEndBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class LightAtTheEndBlock extends Block implements EntityBlock {

    public LightAtTheEndBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LightAtTheEndBlockEntity(pos, state);
    }
}
