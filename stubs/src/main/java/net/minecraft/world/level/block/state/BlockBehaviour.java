/*
 * Stand-in for Minecraft's BlockBehaviour: what every block has, its Properties (id, look, light,
 * sound, strength, loot) among them, and what it does as it is placed, as its neighbours change and
 * on random ticks.
 */
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

import org.jetbrains.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Block id not set");
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** What the block does as it is placed at {@code pos} in place of {@code oldState}; nothing unless a block says otherwise. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState) {
    }

    /** What the block does when the block beside it changes; nothing unless a block says otherwise. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock) {
    }

    /** What the block does on a random tick; nothing unless a block says otherwise. */
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        @Nullable ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        boolean requiresCorrectToolForDrops;
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        SoundType soundType = SoundType.STONE;
        boolean canOcclude = true;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate emissiveRendering = (state, level, pos) -> false;
        boolean hasLootTable = true;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** The properties of another block, all but its id. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.mapColor = from.mapColor;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.lightEmission = from.lightEmission;
            copy.soundType = from.soundType;
            copy.canOcclude = from.canOcclude;
            copy.pushReaction = from.pushReaction;
            copy.emissiveRendering = from.emissiveRendering;
            copy.hasLootTable = from.hasLootTable;
            return copy;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public @Nullable ResourceKey<Block> id() {
            return id;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties emissiveRendering(StatePredicate emissiveRendering) {
            this.emissiveRendering = emissiveRendering;
            return this;
        }

        public Properties noLootTable() {
            this.hasLootTable = false;
            return this;
        }
    }
}
