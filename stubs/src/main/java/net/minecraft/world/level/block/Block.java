/*
 * Stand-in for Minecraft's Block: a kind of block, with its states and its item.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** Whether the face of {@code state} towards {@code direction} shows, that is, the neighbour there doesn't hide it. */
    public static boolean shouldRenderFace(BlockState state, BlockState neighbour, Direction direction) {
        // Only the neighbour's canOcclude decides here; Minecraft's version also compares the two
        // faces' occlusion shapes and lets a state skip rendering beside its neighbour.
        return !neighbour.canOcclude();
    }

    public String getDescriptionId() {
        return properties.id().identifier().toLanguageKey("block");
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + properties.id().identifier() + "}";
    }
}
