/*
 * Stand-in for JEI's IScrollGridWidget: slots shown in a grid that scrolls.
 */
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

public interface IScrollGridWidget extends IPlaceable<IScrollGridWidget> {
}
