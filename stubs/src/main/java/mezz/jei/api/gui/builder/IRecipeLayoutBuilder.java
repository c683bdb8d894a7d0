/*
 * Stand-in for JEI's IRecipeLayoutBuilder: lays out a recipe's slots.
 */
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    /** An output slot at a position in the recipe. */
    IRecipeSlotBuilder addOutputSlot(int x, int y);

    /** An output slot placed later, e.g. by a scroll grid. */
    IRecipeSlotBuilder addOutputSlot();

    /** Ingredients the recipe is found by but doesn't show. */
    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
