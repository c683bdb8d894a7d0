/*
 * Stand-in for JEI's IRecipeExtrasBuilder: adds widgets and text to a laid-out recipe.
 */
package mezz.jei.api.gui.widgets;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.placement.IPlaceable;

import net.minecraft.network.chat.FormattedText;

public interface IRecipeExtrasBuilder {
    IRecipeSlotDrawablesView getRecipeSlots();

    void addWidget(IRecipeWidget widget);

    IPlaceable<?> addRecipeArrowWidget();

    IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows);

    ITextWidget addText(FormattedText text, int maxWidth, int maxHeight);
}
