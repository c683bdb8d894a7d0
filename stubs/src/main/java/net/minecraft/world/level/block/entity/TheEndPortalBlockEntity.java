/*
 * Stand-in for Minecraft's TheEndPortalBlockEntity: the block entity drawn with the end portal's
 * look, which says which of its faces are drawn.
 */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class TheEndPortalBlockEntity extends BlockEntity {
    protected TheEndPortalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Whether the face towards {@code direction} is drawn: every face, unless a subclass says otherwise. */
    public boolean shouldRenderFace(Direction direction) {
        return true;
    }
}
