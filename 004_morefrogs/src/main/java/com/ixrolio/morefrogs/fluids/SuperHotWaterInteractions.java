package com.ixrolio.morefrogs.fluids;

import com.ixrolio.morefrogs.config.FluidInteractionRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * Super Hot Water behaviour: which fluid (or lava) it reacts with and what
 * block the contact turns into.
 *
 * <p>Reactions read from {@link FluidInteractionRules}.</p>
 */
public final class SuperHotWaterInteractions {

    private SuperHotWaterInteractions() {}

    /** True if this fluid reacts on contact with a neighbour. */
    public static boolean canReact(FluidState self) {
        return self.is(FluidTags.LAVA) || SuperHotWaterFluid.is(self);
    }

    /**
     * The block produced when {@code self} touches {@code neighbour}, or
     * {@code null} if they do not interact.
     */
    @Nullable
    public static BlockState result(FluidState self, FluidState neighbour) {
        if (neighbour.isEmpty()) return null; // never react against air

        if (self.is(FluidTags.LAVA)) {
            if (!SuperHotWaterFluid.is(neighbour)) return null;
            return self.isSource()
                    ? Blocks.OBSIDIAN.defaultBlockState()
                    : FluidInteractionRules.get().lavaResult;
        }

        if (SuperHotWaterFluid.is(self) && !SuperHotWaterFluid.is(neighbour)) {
            if (neighbour.is(FluidTags.WATER)) {
                return FluidInteractionRules.get().waterResult;
            } else {
                return FluidInteractionRules.get().customResult(neighbour.getType());
            }
        }
        return null;
    }

    /**
     * Like {@link #result} but for the fluid directly below.
     * Used by super hot water boiling whatever is under it. Lava is excluded.
     */
    @Nullable
    public static BlockState resultBelow(FluidState self, FluidState below) {
        if (!SuperHotWaterFluid.is(self) || below.isEmpty() || SuperHotWaterFluid.is(below) || below.is(FluidTags.LAVA)) {
            return null;
        }

        if (below.is(FluidTags.WATER)) {
            return FluidInteractionRules.get().waterResult;
        } else {
            return FluidInteractionRules.get().customResult(below.getType());
        }
    }

    /**
     * Scan the neighbours of {@code pos} along the liquid flow directions and
     * resolve the first interaction, or {@code null}. Cheap no-op when
     * {@code self} can't react.
     */
    @Nullable
    public static BlockState resultAt(Level level, BlockPos pos) {
        FluidState self = level.getFluidState(pos);
        if (!canReact(self)) return null;

        for (Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            FluidState neighbour = level.getFluidState(pos.relative(direction.getOpposite()));
            BlockState result = result(self, neighbour);
            if (result != null) return result;
        }
        return null;
    }
}
