/*
 * Stand-in for JEI's IRecipeSlotDrawablesView: the slots of a laid-out recipe.
 */
package mezz.jei.api.gui.widgets;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotDrawablesView {
    List<IRecipeSlotDrawable> getSlots(RecipeIngredientRole role);
}
