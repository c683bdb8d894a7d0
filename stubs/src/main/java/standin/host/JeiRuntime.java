/*
 * Part of the stand-in host: JEI's side of it (JEI is another mod). While the client is in a world,
 * JEI runs: it finds the plugins through the "jei_mod_plugin" entry point, has them register their
 * categories and then their recipes, and lays out a recipe through the category's layout and extras
 * builders. The console prints the categories, and each recipe's slots, tooltips, widgets and text.
 */
package standin.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.gui.widgets.IScrollGridWidget;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

final class JeiRuntime {
    private static @Nullable JeiRuntime current;
    private static @Nullable ClientPacketListener startedFor;

    private final Map<Identifier, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<Identifier, List<Object>> recipes = new LinkedHashMap<>();

    private JeiRuntime() {
    }

    /** The console command: the categories, or with a category id its recipes. Runs on the client thread. */
    static void command(String args) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            Console.out("JEI is not running: join a world first");
            return;
        }
        if (startedFor != connection) {
            current = start();
            startedFor = connection;
        }
        if (args.isEmpty()) current.printCategories();
        else current.printRecipes(Identifier.parse(args));
    }

    private static JeiRuntime start() {
        JeiRuntime runtime = new JeiRuntime();
        List<IModPlugin> plugins = FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class);
        IGuiHelper guiHelper = ItemDrawable::new;
        IJeiHelpers helpers = () -> guiHelper;
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(new IRecipeCategoryRegistration() {
                @Override
                public void addRecipeCategories(IRecipeCategory<?>... categories) {
                    for (IRecipeCategory<?> category : categories) {
                        runtime.categories.put(category.getRecipeType().getUid(), category);
                        runtime.recipes.put(category.getRecipeType().getUid(), new ArrayList<>());
                    }
                }

                @Override
                public IJeiHelpers getJeiHelpers() {
                    return helpers;
                }
            });
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(new IRecipeRegistration() {
                @Override
                public <T> void addRecipes(IRecipeType<T> type, List<T> recipes) {
                    List<Object> list = runtime.recipes.get(type.getUid());
                    if (list == null) throw new IllegalArgumentException("No recipe category for " + type.getUid());
                    list.addAll(recipes);
                }
            });
        }
        Console.out("JEI started with " + plugins.size() + " plugin(s): " + plugins.stream().map(p -> p.getPluginUid().toString()).toList());
        return runtime;
    }

    private void printCategories() {
        categories.forEach((id, category) -> {
            IDrawable icon = category.getIcon();
            Console.out("JEI category " + id + " \"" + category.getTitle().getString() + "\": " + category.getWidth() + "x" + category.getHeight()
                    + ", icon " + (icon instanceof ItemDrawable item ? id(item.stack()) : String.valueOf(icon)) + ", "
                    + recipes.get(id).size() + " recipes");
        });
    }

    @SuppressWarnings("unchecked")
    private void printRecipes(Identifier id) {
        IRecipeCategory<Object> category = (IRecipeCategory<Object>) categories.get(id);
        if (category == null) {
            Console.out("No JEI category " + id);
            return;
        }
        List<Object> list = recipes.get(id);
        for (int i = 0; i < list.size(); i++) {
            Layout layout = new Layout();
            category.setRecipe(layout, list.get(i), () -> true);
            Extras extras = new Extras(layout);
            category.createRecipeExtras(extras, list.get(i), () -> true);
            Console.out("Recipe " + (i + 1) + "/" + list.size() + ": " + layout + " | " + extras);
        }
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.getCount() == 1 ? "" : " x" + stack.getCount());
    }

    private static String position(int x, int y) {
        return x < 0 ? "in a scroll grid" : "at " + x + "," + y;
    }

    /** The drawable of an item, as IGuiHelper makes it; it is drawn once the GUI renderer draws items. */
    private record ItemDrawable(ItemStack stack) implements IDrawable {
        ItemDrawable(ItemLike item) {
            this(new ItemStack(item));
        }

        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }

        @Override
        public void draw(GuiGraphicsExtractor graphics, int xOffset, int yOffset) {
        }
    }

    private static final class Slot implements IRecipeSlotBuilder, IRecipeSlotDrawable {
        private final RecipeIngredientRole role;
        private final boolean visible;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();
        private boolean background;
        private @Nullable IDrawable overlay;

        Slot(RecipeIngredientRole role, boolean visible, int x, int y) {
            this.role = role;
            this.visible = visible;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = true;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOverlay(IDrawable overlay, int xOffset, int yOffset) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public List<ItemStack> getItemStacks() {
            return stacks;
        }

        @Override
        public String toString() {
            List<String> lines = new ArrayList<>();
            ITooltipBuilder tooltip = line -> lines.add(line.getString());
            for (IRecipeSlotRichTooltipCallback callback : tooltips) callback.onRichTooltip(this, tooltip);
            return String.join(" + ", stacks.stream().map(JeiRuntime::id).toList()) + " " + position(x, y)
                    + (background ? "" : " (no background)") + (lines.isEmpty() ? "" : " [" + String.join("; ", lines) + "]")
                    + (overlay == null ? "" : " with overlay");
        }
    }

    private static final class Layout implements IRecipeLayoutBuilder {
        private final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addOutputSlot(int x, int y) {
            Slot slot = new Slot(RecipeIngredientRole.OUTPUT, true, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot() {
            return addOutputSlot(-1, -1);
        }

        @Override
        public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
            Slot slot = new Slot(role, false, -1, -1);
            slots.add(slot);
            return slot;
        }

        @Override
        public String toString() {
            List<String> inputs = new ArrayList<>();
            List<String> outputs = new ArrayList<>();
            for (Slot slot : slots) {
                if (!slot.visible) {
                    for (ItemStack stack : slot.stacks) (slot.role == RecipeIngredientRole.INPUT ? inputs : outputs).add(id(stack) + " (invisible)");
                } else {
                    (slot.role == RecipeIngredientRole.INPUT ? inputs : outputs).add(slot.toString());
                }
            }
            return "inputs " + String.join(", ", inputs) + " | outputs " + String.join(", ", outputs);
        }
    }

    /** A widget, arrow, scroll grid or text, placed in the recipe. */
    private static class Placed<T extends IPlaceable<T>> implements IPlaceable<T> {
        final String what;
        int x;
        int y;

        Placed(String what) {
            this.what = what;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return (T) this;
        }

        @Override
        public String toString() {
            return what + " at " + x + "," + y;
        }
    }

    private static final class ArrowWidget extends Placed<ArrowWidget> {
        ArrowWidget() {
            super("arrow");
        }
    }

    private static final class ScrollGrid extends Placed<IScrollGridWidget> implements IScrollGridWidget {
        ScrollGrid(int slots, int columns, int rows) {
            super("scroll grid of " + slots + " slots, " + columns + " columns, " + rows + " rows");
        }
    }

    private static final class Text extends Placed<ITextWidget> implements ITextWidget {
        private int color;
        private boolean shadow = true;
        private @Nullable Component tooltip;

        Text(FormattedText text, int maxWidth, int maxHeight) {
            super("text \"" + text.getString() + "\" in " + maxWidth + "x" + maxHeight);
        }

        @Override
        public ITextWidget setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public ITextWidget setShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        @Override
        public ITextWidget setTooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        @Override
        public String toString() {
            return super.toString() + ", colour " + Integer.toHexString(color) + (shadow ? ", shadow" : "")
                    + (tooltip == null ? "" : ", tooltip \"" + tooltip.getString() + "\"");
        }
    }

    private static final class Extras implements IRecipeExtrasBuilder {
        private final Layout layout;
        private final List<Object> placed = new ArrayList<>();

        Extras(Layout layout) {
            this.layout = layout;
        }

        @Override
        public IRecipeSlotDrawablesView getRecipeSlots() {
            return role -> layout.slots.stream().filter(slot -> slot.visible && slot.role == role).map(slot -> (IRecipeSlotDrawable) slot).toList();
        }

        @Override
        public void addWidget(IRecipeWidget widget) {
            placed.add(widget.getClass().getSimpleName() + " at " + widget.getPosition().x() + "," + widget.getPosition().y());
        }

        @Override
        public IPlaceable<?> addRecipeArrowWidget() {
            ArrowWidget arrow = new ArrowWidget();
            placed.add(arrow);
            return arrow;
        }

        @Override
        public IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows) {
            ScrollGrid grid = new ScrollGrid(slots.size(), columns, visibleRows);
            placed.add(grid);
            return grid;
        }

        @Override
        public ITextWidget addText(FormattedText text, int maxWidth, int maxHeight) {
            Text widget = new Text(text, maxWidth, maxHeight);
            placed.add(widget);
            return widget;
        }

        @Override
        public String toString() {
            return String.join("; ", placed.stream().map(String::valueOf).toList());
        }
    }
}
