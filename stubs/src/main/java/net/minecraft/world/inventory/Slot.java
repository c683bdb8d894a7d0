/*
 * Stand-in for Minecraft's Slot: one place of a menu that holds a stack, which a player puts stacks
 * into and takes them from.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack stack) {
        this.item = stack;
    }

    /** Whether the stack may be put in; a plain slot takes any. */
    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    /** A player took {@code stack} out of the slot; a plain slot does nothing more. */
    public void onTake(Player player, ItemStack stack) {
    }

    /** A quick move took {@code taken} from {@code original}; a plain slot does nothing more. */
    public void onQuickCraft(ItemStack taken, ItemStack original) {
    }
}
