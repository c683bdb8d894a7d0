/*
 * Stand-in for JEI's IIngredientAcceptor: takes the ingredients of a slot.
 */
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS add(ItemStack stack);
}
