/*
 * Stand-in for Fabric API's LootTableEvents: MODIFY_DROPS lets mods change what a loot table has
 * just dropped.
 */
package net.fabricmc.fabric.api.loot.v3;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Has only MODIFY_DROPS; Fabric API also has REPLACE, MODIFY and ALL_LOADED.
 */
public final class LootTableEvents {
    public static final Event<ModifyDrops> MODIFY_DROPS = EventFactory.createArrayBacked(ModifyDrops.class, listeners -> (table, context, drops) -> {
        for (ModifyDrops listener : listeners) listener.modifyLootTableDrops(table, context, drops);
    });

    private LootTableEvents() {
    }

    @FunctionalInterface
    public interface ModifyDrops {
        void modifyLootTableDrops(Holder<LootTable> table, LootContext context, List<ItemStack> drops);
    }
}
