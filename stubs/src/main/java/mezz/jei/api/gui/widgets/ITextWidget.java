/*
 * Stand-in for JEI's ITextWidget: a line of text in a recipe.
 */
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

import net.minecraft.network.chat.Component;

public interface ITextWidget extends IPlaceable<ITextWidget> {
    ITextWidget setColor(int color);

    ITextWidget setShadow(boolean shadow);

    ITextWidget setTooltip(Component tooltip);
}
