/*
 * The skybox block: LIT sets how much light it gives (see MFBlocks), and its SkyboxBlockEntity is
 * ticked on the server, where it darkens the players around it.
 */
package com.ixrolio.morefrogs.blocks;

import com.ixrolio.morefrogs.blocks.entities.SkyboxBlockEntity;
import com.ixrolio.morefrogs.registry.MFBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jspecify.annotations.Nullable;

public class SkyboxBlock extends Block implements EntityBlock {
    /**
     * The default state (set in the constructor) is unlit.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public SkyboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default can only be set after super has returned, because the state definition is
        // built from createBlockStateDefinition during the Block constructor.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration, setValue(LIT) in the constructor would fail, because the
        // property would not be part of the state definition.
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SkyboxBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only on the server and only for the skybox type. The cast goes
        // through the concrete type because serverTick takes a SkyboxBlockEntity, and it holds
        // because type has just been checked.
        return level.isClientSide() || type != MFBlockEntities.SKYBOX.get()
                ? null : (BlockEntityTicker<T>) (BlockEntityTicker<SkyboxBlockEntity>) SkyboxBlockEntity::serverTick;
    }
}
