/*
 * Stand-in for JEI's IRecipeSlotDrawable: a slot of a laid-out recipe, as it is drawn.
 */
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotDrawable extends IRecipeSlotView {
}
