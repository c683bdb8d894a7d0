/*
 * Stand-in for Minecraft's LootTable: what drops from a block or mob. No loot table data is read
 * here, so a table's own drops are none; then Fabric API's MODIFY_DROPS listeners (Fabric API hooks
 * them in here) change the drops.
 */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    /** The stacks the table drops in {@code context}. */
    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> drops = new ArrayList<>();
        LootTableEvents.MODIFY_DROPS.invoker().modifyLootTableDrops(Holder.direct(this), context, drops);
        return drops;
    }
}
