/*
 * Registers the source and flowing forms of super hot water; MFBlocks and MFItems read the source
 * form only inside their factories.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.fluids.SuperHotWaterFluid;
import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Supplier;

public final class MFFluids {
    public static final Supplier<SuperHotWaterFluid> SUPER_HOT_WATER =
            Services.REGISTRY.registerFluid("super_hot_water", SuperHotWaterFluid.Source::new);
    /**
     * The flowing form is registered under its own name, and the field shares the
     * SuperHotWaterFluid type with the source form.
     */
    public static final Supplier<SuperHotWaterFluid> FLOWING_SUPER_HOT_WATER =
            Services.REGISTRY.registerFluid("flowing_super_hot_water", SuperHotWaterFluid.Flowing::new);

    private MFFluids() {
    }

    public static void init() {
    }
}
