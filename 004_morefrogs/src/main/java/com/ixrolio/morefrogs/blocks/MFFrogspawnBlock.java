/*
 * Frogspawn block that behaves like the vanilla one but carries the FrogFamily it was built with,
 * so other code can read which family placed it.
 */
package com.ixrolio.morefrogs.blocks;

import com.ixrolio.morefrogs.entities.FrogFamily;

import net.minecraft.world.level.block.FrogspawnBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MFFrogspawnBlock extends FrogspawnBlock {

    /**
     * This value is fixed at construction and never changes. It is returned unchanged by family().
     */
    private final FrogFamily family;

    public MFFrogspawnBlock(FrogFamily family, BlockBehaviour.Properties properties) {
        super(properties);
        this.family = family;
    }

    public FrogFamily family() {
        return family;
    }
}
