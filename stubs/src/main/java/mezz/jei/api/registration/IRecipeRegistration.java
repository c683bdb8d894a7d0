/*
 * Stand-in for JEI's IRecipeRegistration: where plugins add the recipes of a category.
 */
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(IRecipeType<T> type, List<T> recipes);
}
