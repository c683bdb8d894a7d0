/*
 * Stand-in for Minecraft's LiquidBlock: the block of a flowing fluid, whose LEVEL gives the fluid's
 * state. When it is placed or a neighbour changes, it checks whether the liquid goes on to spread,
 * and if so has its fluid tick.
 */
package net.minecraft.world.level.block;

import com.google.common.collect.ImmutableList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    /** 0 is a source; 1 to 7 flow ever thinner; 8 and up fall. */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
    /** The directions a liquid flows in: all but up. */
    public static final ImmutableList<Direction> POSSIBLE_FLOW_DIRECTIONS = ImmutableList.of(
            Direction.DOWN, Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST);

    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        int level = state.getValue(LEVEL);
        return level == 0 ? fluid.getSource(false) : fluid.getFlowing(level >= 8 ? 8 : 8 - level, level >= 8);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState) {
        if (shouldSpreadLiquid(level, pos, state)) level.scheduleTick(pos, state.getFluidState().getType(), fluid.getTickDelay(level));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock) {
        if (shouldSpreadLiquid(level, pos, state)) level.scheduleTick(pos, state.getFluidState().getType(), fluid.getTickDelay(level));
    }

    /** Whether the liquid at {@code pos} goes on to spread, rather than having turned into something else. */
    private boolean shouldSpreadLiquid(Level level, BlockPos pos, BlockState state) {
        return true;
    }
}
