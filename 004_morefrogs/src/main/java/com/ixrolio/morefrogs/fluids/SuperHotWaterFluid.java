/*
 * Defines super hot water as a water-derived fluid whose source, flowing form, bucket and placed
 * block come from the mod registries. On each fluid tick it turns the liquid beneath it into a
 * block chosen by SuperHotWaterInteractions, then spreads as water does. The Source and Flowing
 * variants differ only in amount and in whether the state carries LEVEL.
 */
package com.ixrolio.morefrogs.fluids;

import com.ixrolio.morefrogs.registry.MFBlocks;
import com.ixrolio.morefrogs.registry.MFFluids;
import com.ixrolio.morefrogs.registry.MFItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

public abstract class SuperHotWaterFluid extends WaterFluid {

    /**
     * Both subclasses match these checks, so source and flowing states count alike.
     */
    public static boolean is(FluidState state) {
        return state.getType() instanceof SuperHotWaterFluid;
    }

    public static boolean is(Fluid fluid) {
        return fluid instanceof SuperHotWaterFluid;
    }

    @Override
    public Fluid getSource() {
        return MFFluids.SUPER_HOT_WATER.get();
    }

    @Override
    public Fluid getFlowing() {
        return MFFluids.FLOWING_SUPER_HOT_WATER.get();
    }

    @Override
    public Item getBucket() {
        return MFItems.SUPER_HOT_WATER_BUCKET.get();
    }

    @Override
    public BlockState createLegacyBlock(FluidState state) {
        return MFBlocks.SUPER_HOT_WATER.get().defaultBlockState()
                .setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    public void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        // Super hot water boils whatever's under it.
        BlockPos below = pos.below();
        BlockState result = SuperHotWaterInteractions.resultBelow(fluidState, level.getFluidState(below));
        // Replaces the block below only when it is itself a LiquidBlock. Fluid held in another
        // kind of block is left alone even when resultBelow returns a block.
        if (result != null && level.getBlockState(below).getBlock() instanceof LiquidBlock) {
            level.setBlockAndUpdate(below, result);
            level.levelEvent(1501, below, 0); // LAVA_FIZZ sound/particles
        }

        // Runs after the boiling step so normal spreading still happens on every tick.
        super.tick(level, pos, blockState, fluidState);
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid instanceof SuperHotWaterFluid;
    }

    public static class Flowing extends SuperHotWaterFluid {

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // Only the flowing variant adds LEVEL, which its getAmount reads; Source states lack
            // the property.
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Source extends SuperHotWaterFluid {

        @Override
        public int getAmount(FluidState state) {
            // A source always counts as a full amount of 8.
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }
}
