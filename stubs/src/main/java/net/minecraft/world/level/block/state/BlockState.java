/*
 * Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
 */
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    /** The light the block gives off in this state, 0 to 15. */
    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    /** Whether the block hides the faces of its neighbours that touch it. */
    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState) {
        owner.onPlace(this, level, pos, oldState);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock) {
        owner.neighborChanged(this, level, pos, neighborBlock);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }
}
