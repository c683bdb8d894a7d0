/*
 * Runs the mod's shared setup by initialising the config and then each registry in a fixed order,
 * ending with the creative tabs. It is called from the Fabric entry point before any registered
 * object is read through get().
 */
package com.ixrolio.morefrogs;

import com.ixrolio.morefrogs.config.MFConfig;
import com.ixrolio.morefrogs.registry.MFBlockEntities;
import com.ixrolio.morefrogs.registry.MFBlocks;
import com.ixrolio.morefrogs.registry.MFCreativeTabs;
import com.ixrolio.morefrogs.registry.MFEntities;
import com.ixrolio.morefrogs.registry.MFFluids;
import com.ixrolio.morefrogs.registry.MFItems;
import com.ixrolio.morefrogs.registry.MFSounds;

public final class CommonClass {
    private CommonClass() {}

    public static void init() {
        MFConfig.init();
        MFSounds.init();
        MFFluids.init();
        MFEntities.init();
        MFBlocks.init();
        MFItems.init();
        MFBlockEntities.init();
        MFCreativeTabs.init();
    }
}
