/*
 * Stand-in for Minecraft's SpawnPlacementTypes: the placements the mods name.
 */
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    /** On top of a block that fills its space, in a space free of one. */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos.below()).canOcclude() && !level.getBlockState(pos).canOcclude();

    private SpawnPlacementTypes() {
    }
}
