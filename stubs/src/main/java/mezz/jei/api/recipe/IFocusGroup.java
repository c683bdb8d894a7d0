/*
 * Stand-in for JEI's IFocusGroup: what the player looks a recipe up by (an ingredient in a role), if anything.
 */
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}
