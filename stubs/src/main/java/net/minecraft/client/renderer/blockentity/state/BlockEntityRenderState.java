/*
 * Stand-in for Minecraft's BlockEntityRenderState: what a block entity renderer reads from its block
 * entity before drawing.
 */
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockState blockState;
}
