/*
 * Shows frog drop recipes in JEI. setRecipe hides the spawn eggs as inputs and adds one output
 * slot per drop, each with a tooltip for chance, amount and a vanilla note. createRecipeExtras
 * then adds the animated stage, the arrow and the label. Both methods use the same
 * MAX_GRID_OUTPUTS test. With more outputs, setRecipe gives slots no position, and the scroll grid
 * made afterwards lays out those same output slots. percent and amount format the numbers that
 * both the tooltips and the chance overlays show.
 */
package com.ixrolio.morefrogs.compat.jei;

import com.ixrolio.morefrogs.compat.FrogDropRecipe;
import com.ixrolio.morefrogs.registry.MFItems;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/**
 * JEI recipe category showing what a frog drops when it eats its prey, with the chance and amount of each drop.
 * Recipes come from {@link com.ixrolio.morefrogs.compat.FrogDropRecipe#build()}.
 */
public class FrogDropCategory implements IRecipeCategory<FrogDropRecipe> {

    /**
     * MFJeiPlugin registers every recipe from FrogDropRecipe.build() under this type, which links
     * them to this category.
     */
    public static final IRecipeType<FrogDropRecipe> TYPE = IRecipeType.create("morefrogs", "frog_drops", FrogDropRecipe.class);

    private static final int WIDTH = 176;
    private static final int HEIGHT = 48;
    private static final int OUTPUT_X = 138;
    // Up to this many outputs fit a 2-column grid; more of them scroll.
    private static final int OUTPUT_COLUMNS = 2;
    private static final int MAX_GRID_OUTPUTS = 4;

    // Vertical middle of the arrow, and the label line below the stage.
    private static final int ARROW_MIDDLE = 10;
    private static final int LABEL_Y = 39;

    private static final int LABEL_COLOR = 0xFF404040;

    private final IDrawable icon;

    public FrogDropCategory(IGuiHelper guiHelper) {
        // A frog spawn egg is used as the icon for the whole category.
        this.icon = guiHelper.createDrawableItemLike(MFItems.OVERWORLD_FROG_SPAWN_EGG.get());
    }

    @Override
    public IRecipeType<FrogDropRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.morefrogs.frog_drops");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, FrogDropRecipe recipe, IFocusGroup focuses) {
        // Spawn eggs of the frog and its prey, so lookups of either find this recipe.
        recipe.frogEgg().ifPresent(egg -> builder.addInvisibleIngredients(RecipeIngredientRole.INPUT).add(egg));
        recipe.victimEgg().ifPresent(egg -> builder.addInvisibleIngredients(RecipeIngredientRole.INPUT).add(egg));
        List<FrogDropRecipe.Output> outputs = recipe.outputs();
        // For example, 3 outputs fit the grid, but 5 outputs switch to the scroll grid.
        boolean grid = outputs.size() <= MAX_GRID_OUTPUTS;
        // Rows are ceil(size / 2), capped at 2: 1 output gives 1 row and 3 outputs give (3+1)/2 =
        // 2 rows. For a scrolled list the value is computed but not used for positions.
        int rows = Math.min(OUTPUT_COLUMNS, (outputs.size() + OUTPUT_COLUMNS - 1) / OUTPUT_COLUMNS);
        // Centres the rows in the area above the 12 px reserved for the label. Two rows give
        // (48-12-36)/2 = 0 and one row gives (48-12-18)/2 = 9.
        int top = (HEIGHT - 12 - rows * 18) / 2;
        for (int i = 0; i < outputs.size(); i++) {
            FrogDropRecipe.Output output = outputs.get(i);
            // In the grid, index 3 lands in column 1, row 1, at x 138+18 = 156 and y top+18.
            // Without the grid the slot is left unplaced for the scroll grid in
            // createRecipeExtras.
            IRecipeSlotBuilder slot = grid
                    ? builder.addOutputSlot(OUTPUT_X + (i % OUTPUT_COLUMNS) * 18, top + (i / OUTPUT_COLUMNS) * 18)
                    : builder.addOutputSlot();
            slot.setStandardSlotBackground()
                    .add(output.stack())
                    .addRichTooltipCallback((view, tooltip) -> {
                        tooltip.add(Component.translatable("jei.morefrogs.frog_drops.chance", percent(output.chance()))
                                .withStyle(ChatFormatting.GRAY));
                        tooltip.add(Component.translatable("jei.morefrogs.frog_drops.amount", amount(output))
                                .withStyle(ChatFormatting.GRAY));
                        if (output.vanilla()) {
                            tooltip.add(Component.translatable("jei.morefrogs.frog_drops.vanilla")
                                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                        }
                    });
            // Drops that aren't guaranteed show their chance on the slot.
            if (output.chance() < 1.0f) {
                // The overlay sits at the slot's top-left corner and is drawn at half scale.
                slot.setOverlay(new ChanceOverlay(percent(output.chance())), 0, 0);
            }
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, FrogDropRecipe recipe, IFocusGroup focuses) {
        // The stage is drawn at the category origin, to the left of the arrow at x 105.
        builder.addWidget(new FrogStageWidget(recipe, 0, 0));
        builder.addRecipeArrowWidget().setPosition(105, ARROW_MIDDLE - 2);
        // When the outputs overflow the fixed slots, scroll the same slots as a fixed-width grid.
        if (recipe.outputs().size() > MAX_GRID_OUTPUTS) {
            // Uses 2 columns with 2 visible rows, so four slots show at once and the rest scroll.
            builder.addScrollGridWidget(builder.getRecipeSlots().getSlots(RecipeIngredientRole.OUTPUT), OUTPUT_COLUMNS, OUTPUT_COLUMNS)
                    .setPosition(OUTPUT_X, 0);
        }

        Component label = Component.translatable("jei.morefrogs.frog_drops.eats", recipe.variantName(),
                recipe.victim().getDescription());
        Font font = Minecraft.getInstance().font;
        // A label wider than 176 px is cut so that the text plus "..." still fits. The full label
        // stays available in the tooltip.
        FormattedText shown = font.width(label) > WIDTH
                ? FormattedText.composite(font.substrByWidth(label, WIDTH - font.width("...")), FormattedText.of("..."))
                : label;
        builder.addText(shown, WIDTH, 9)
                .setPosition(0, LABEL_Y)
                .setColor(LABEL_COLOR)
                .setShadow(false)
                .setTooltip(label);
    }

    /**
     * Whole percentages drop the decimals: 0.25 becomes "25%", while 0.125 becomes "12.5%" with
     * one decimal.
     */
    private static String percent(float chance) {
        float value = chance * 100f;
        return value == Math.round(value) ? Math.round(value) + "%" : String.format("%.1f%%", value);
    }

    private static String amount(FrogDropRecipe.Output output) {
        // Equal bounds give a single number, for example "2". Otherwise the range is shown with a
        // dash, as in "1–3".
        return output.min() == output.max()
                ? Integer.toString(output.min())
                : output.min() + "–" + output.max();
    }

    // Small chance text drawn over a slot.
    private record ChanceOverlay(String text) implements IDrawable {
        @Override
        public int getWidth() {
            // 16 by 16 matches the item area of a standard slot, so the overlay covers the slot's
            // contents.
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }

        @Override
        public void draw(GuiGraphicsExtractor graphics, int xOffset, int yOffset) {
            var font = Minecraft.getInstance().font;
            graphics.pose().pushMatrix();
            graphics.pose().translate(xOffset, yOffset);
            // Halving the scale after translating keeps the slot position, while the text takes
            // half the space in the corner.
            graphics.pose().scale(0.5f, 0.5f);
            graphics.text(font, text, 0, 0, 0xFFFFE680, true);
            graphics.pose().popMatrix();
        }
    }
}
