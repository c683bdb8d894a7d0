package com.ixrolio.dungeonconfig.testmod;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Test input: the client half, printing the values the client sees whenever they change. */
@Mod(value = "neosynctest", dist = Dist.CLIENT)
public final class NeoSyncTestClient {
    public NeoSyncTestClient() {
        NeoSyncTestMod.CONFIG.onServerValues(() -> Minecraft.getInstance().execute(NeoSyncTestMod::print));
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> Minecraft.getInstance().execute(NeoSyncTestMod::print));
    }
}
