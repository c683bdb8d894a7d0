/*
 * Stand-in for JEI's IRecipeSlotView: a slot of a laid-out recipe.
 */
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
