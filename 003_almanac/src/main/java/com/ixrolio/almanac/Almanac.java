/*
 * NeoForge entry point: the loader builds this class, and its constructor runs the shared startup
 * once.
 */
package com.ixrolio.almanac;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(Constants.MOD_ID)
public class Almanac {

    public Almanac(IEventBus eventBus, ModContainer container) {
        CommonClass.init();
    }
}
