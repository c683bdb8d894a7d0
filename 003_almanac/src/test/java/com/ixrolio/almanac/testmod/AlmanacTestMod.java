/*
 * Its constructor adds a testconfig entry to Constants.CONFIG_ENTRIES and queues one almanactest
 * command tree through AlmanacAPI; every branch answers through reply, which prefixes
 * "almanactest:" and returns 1. The mob argument is an entity id passed as a string, parsed with
 * Integer.parseInt and cast to Mob by the mob helper, so pick and discard both look mobs up the
 * same way.
 */
package com.ixrolio.almanac.testmod;

import com.ixrolio.almanac.AlmanacAPI;
import com.ixrolio.almanac.Constants;
import com.ixrolio.almanac.config.AlmanacConfig;
import com.ixrolio.almanac.config.ConfigEntry;
import com.ixrolio.almanac.util.EntityEquipmentTracker;
import com.ixrolio.almanac.util.EntityUtil;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.fml.common.Mod;

/**
 * Test input: a mod that hands Almanac a reloadable config of its own and queues a command through
 * AlmanacAPI. The command replies with the blacklist Almanac's config holds and this mod's setting;
 * "pick MOB [SLOT]" marks a mob's slot as picked and tells its picked slots, "discard MOB" drops the
 * picked equipment and discards the mob, telling what was dropped, and "dirs" tells Almanac's
 * directories.
 */
@Mod("almanactest")
public final class AlmanacTestMod {
    static final class Settings {
        String greeting = "hello";
    }

    /**
     * ConfigEntry.reload fills this one object in place, so the command reads new values straight
     * from SETTINGS without fetching anything again.
     */
    static final Settings SETTINGS = new Settings();

    public AlmanacTestMod() {
        // The file sits directly in Almanac's config directory, not in a subfolder, which is why
        // the host test writes config/almanactest.json.
        Constants.CONFIG_ENTRIES.put("testconfig", new ConfigEntry<>(AlmanacAPI.getConfigDirectory().resolve("almanactest.json"), SETTINGS));
        AlmanacAPI.addCommandRegistration(dispatcher -> dispatcher.register(Commands.literal("almanactest")
                .executes(context -> reply(context, "blacklist=" + AlmanacConfig.BLACKLIST_ITEMS.get() + " greeting=" + SETTINGS.greeting))
                .then(Commands.literal("pick").then(Commands.argument("mob", StringArgumentType.string())
                        .executes(context -> reply(context, picked(mob(context))))
                        .then(Commands.argument("slot", StringArgumentType.string()).executes(context -> {
                            // After marking, the mob is looked up again by the same id to build
                            // the reply.
                            EntityEquipmentTracker.markSlotAsPicked(mob(context), EquipmentSlot.byName(StringArgumentType.getString(context, "slot")));
                            return reply(context, picked(mob(context)));
                        }))))
                .then(Commands.literal("discard").then(Commands.argument("mob", StringArgumentType.string()).executes(context -> {
                    Mob mob = mob(context);
                    // This is a snapshot of the entities before the drop; any entity that appears
                    // afterwards counts as a drop and is cast to ItemEntity.
                    List<Entity> before = context.getSource().getLevel().getEntities();
                    EntityUtil.dropEquipmentOnDiscard(mob);
                    // The drop runs before discard, while the mob still holds its equipment.
                    mob.discard();
                    return reply(context, "dropped " + context.getSource().getLevel().getEntities().stream().filter(entity -> !before.contains(entity))
                            .map(entity -> ((ItemEntity) entity).getItem().toString()).toList() + ", " + picked(mob));
                })))
                .then(Commands.literal("dirs").executes(context -> reply(context, "config " + AlmanacAPI.getConfigDirectory()
                        + ", world data " + AlmanacAPI.getWorldDataDirectory(context.getSource().getServer()))))));
    }

    private static Mob mob(CommandContext<CommandSourceStack> context) {
        return (Mob) context.getSource().getLevel().getEntity(Integer.parseInt(StringArgumentType.getString(context, "mob")));
    }

    private static String picked(Mob mob) {
        // Slots are listed in SLOTS order, filtered to the picked ones.
        return "picked " + (EntityEquipmentTracker.hasAnyPickedEquipment(mob)
                ? Arrays.stream(EntityEquipmentTracker.SLOTS).filter(slot -> EntityEquipmentTracker.isSlotPicked(mob, slot)).map(EquipmentSlot::getName).toList()
                : "nothing");
    }

    private static int reply(CommandContext<CommandSourceStack> context, String text) {
        // Passing false keeps the reply from being broadcast to other operators.
        context.getSource().sendSuccess(() -> Component.literal("almanactest: " + text), false);
        return 1;
    }
}
