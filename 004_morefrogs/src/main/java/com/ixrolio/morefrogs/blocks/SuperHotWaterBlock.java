/*
 * The block of super hot water placed in the world: a liquid block of the super hot water fluid.
 */
package com.ixrolio.morefrogs.blocks;

import com.ixrolio.morefrogs.fluids.SuperHotWaterFluid;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SuperHotWaterBlock extends LiquidBlock {
    public SuperHotWaterBlock(SuperHotWaterFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }
}
