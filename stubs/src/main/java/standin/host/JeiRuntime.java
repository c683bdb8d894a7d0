/*
 * Part of the stand-in host: JEI's side of it (JEI is another mod). While the client is in a world,
 * JEI runs: it finds the plugins through the "jei_mod_plugin" entry point, has them register their
 * categories and then their recipes, and lays out a recipe through the category's layout and extras
 * builders. The console prints the categories, and each recipe's slots, tooltips, widgets and text;
 * `jei show CATEGORY [N]` opens a plain page of the category's Nth recipe: its title and icon, then the
 * recipe as laid out (widgets, arrow and text, then the slots with their backgrounds, items and
 * overlays). An item is drawn as its texture textures/item/ID.png (the missing texture where none is
 * shipped).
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
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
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

    /** The console command: the categories, with a category id its recipes, or `show` a recipe's page. Runs on the client thread. */
    static void command(String args) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            Console.out("JEI is not running: join a world first");
            return;
        }
        // JEI starts here only when a command first runs for a new connection, and it collects the
        // recipes its plugins register at that moment. JEI itself starts on its own once the
        // client joins a world.
        if (startedFor != connection) {
            current = start();
            startedFor = connection;
        }
        String[] words = args.split("\\s+");
        if (args.isEmpty()) current.printCategories();
        else if (words[0].equals("show") && words.length > 1) current.show(Identifier.parse(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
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
            Extras extras = lay(category, list.get(i));
            Console.out("Recipe " + (i + 1) + "/" + list.size() + ": " + extras.layout + " | " + extras);
        }
    }

    /** A recipe laid out by its category: its slots, then its extras. */
    private static <T> Extras lay(IRecipeCategory<T> category, T recipe) {
        Layout layout = new Layout();
        category.setRecipe(layout, recipe, () -> true);
        Extras extras = new Extras(layout);
        category.createRecipeExtras(extras, recipe, () -> true);
        return extras;
    }

    @SuppressWarnings("unchecked")
    private void show(Identifier id, int number) {
        IRecipeCategory<Object> category = (IRecipeCategory<Object>) categories.get(id);
        List<Object> list = recipes.get(id);
        if (category == null || number < 1 || number > list.size()) {
            Console.out("No JEI recipe " + number + " in " + id);
            return;
        }
        RecipeScreen screen = new RecipeScreen(category, lay(category, list.get(number - 1)));
        Minecraft.getInstance().gui.setScreen(screen);
        Console.out("JEI page " + id + " recipe " + number + "/" + list.size() + ": the recipe at " + screen.left + "," + screen.top);
    }

    /** A page of one recipe, in a panel in the middle of the screen under the category's icon and title. */
    private static final class RecipeScreen extends Screen {
        private final IRecipeCategory<?> category;
        private final Extras extras;
        int left;
        int top;

        RecipeScreen(IRecipeCategory<?> category, Extras extras) {
            super(category.getTitle());
            this.category = category;
            this.extras = extras;
        }

        @Override
        protected void init() {
            left = (width - category.getWidth()) / 2;
            top = (height - category.getHeight()) / 2;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            int right = left + category.getWidth(), bottom = top + category.getHeight();
            graphics.fill(left - 7, top - 25, right + 7, bottom + 7, 0xFF000000);
            graphics.fill(left - 6, top - 24, right + 6, bottom + 6, 0xFFC6C6C6);
            IDrawable icon = category.getIcon();
            if (icon != null) icon.draw(graphics, left, top - 21);
            graphics.text(font, title.getString(), left + 20, top - 17, 0xFF404040, false);
            graphics.pose().pushMatrix();
            graphics.pose().translate(left, top);
            for (Object placed : extras.placed) {
                if (placed instanceof IRecipeWidget widget) {
                    graphics.pose().pushMatrix();
                    graphics.pose().translate(widget.getPosition().x(), widget.getPosition().y());
                    widget.drawWidget(graphics, mouseX - left - widget.getPosition().x(), mouseY - top - widget.getPosition().y());
                    graphics.pose().popMatrix();
                } else if (placed instanceof Drawn drawn) {
                    drawn.draw(graphics, font);
                }
            }
            for (Slot slot : extras.layout.slots) {
                if (slot.visible && slot.x >= 0) slot.draw(graphics, slot.x, slot.y);
            }
            graphics.pose().popMatrix();
        }
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.getCount() == 1 ? "" : " x" + stack.getCount());
    }

    private static String position(int x, int y) {
        return x < 0 ? "in a scroll grid" : "at " + x + "," + y;
    }

    /** The drawable of an item, as IGuiHelper makes it: the item's texture. */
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
            Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
            graphics.blit(RenderPipelines.GUI_TEXTURED, item.withPath("textures/item/" + item.getPath() + ".png"), xOffset, yOffset, 0, 0, 16, 16, 16, 16, 16, 16, -1);
        }
    }

    /** Something the extras builder placed that the page draws itself. */
    private interface Drawn {
        void draw(GuiGraphicsExtractor graphics, Font font);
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
        private int overlayX;
        private int overlayY;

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
            overlayX = xOffset;
            overlayY = yOffset;
            return this;
        }

        /** The slot's bevelled background around (x, y), its first item and its overlay. */
        void draw(GuiGraphicsExtractor graphics, int x, int y) {
            if (background) {
                graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
                graphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
                graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
            }
            // Only the first stack is drawn, and it is drawn as a flat texture. JEI instead cycles
            // through all of a slot's ingredients in turn.
            if (!stacks.isEmpty()) new ItemDrawable(stacks.getFirst()).draw(graphics, x, y);
            if (overlay != null) overlay.draw(graphics, x + overlayX, y + overlayY);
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

    /** The recipe arrow, drawn plain: a shaft and a head pointing right, 22 by 15. */
    private static final class ArrowWidget extends Placed<ArrowWidget> implements Drawn {
        ArrowWidget() {
            super("arrow");
        }

        @Override
        public void draw(GuiGraphicsExtractor graphics, Font font) {
            graphics.fill(x, y + 5, x + 14, y + 10, 0xFF8B8B8B);
            for (int i = 0; i < 8; i++) graphics.fill(x + 14 + i, y + i, x + 15 + i, y + 15 - i, 0xFF8B8B8B);
        }
    }

    /** Slots in rows of a number of columns; the page shows the rows that fit, unscrolled. */
    private static final class ScrollGrid extends Placed<IScrollGridWidget> implements IScrollGridWidget, Drawn {
        private final List<IRecipeSlotDrawable> slots;
        private final int columns;
        private final int rows;

        ScrollGrid(List<IRecipeSlotDrawable> slots, int columns, int rows) {
            super("scroll grid of " + slots.size() + " slots, " + columns + " columns, " + rows + " rows");
            this.slots = slots;
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public void draw(GuiGraphicsExtractor graphics, Font font) {
            for (int i = 0; i < Math.min(slots.size(), columns * rows); i++) ((Slot) slots.get(i)).draw(graphics, x + 1 + i % columns * 18, y + 1 + i / columns * 18);
        }
    }

    private static final class Text extends Placed<ITextWidget> implements ITextWidget, Drawn {
        private final FormattedText text;
        private final int maxWidth;
        private final int maxHeight;
        private int color;
        private boolean shadow = true;
        private @Nullable Component tooltip;

        Text(FormattedText text, int maxWidth, int maxHeight) {
            super("text \"" + text.getString() + "\" in " + maxWidth + "x" + maxHeight);
            this.text = text;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        /** The text in its box, cut off where it leaves it. */
        @Override
        public void draw(GuiGraphicsExtractor graphics, Font font) {
            graphics.enableScissor(x, y, x + maxWidth, y + maxHeight);
            graphics.text(font, text.getString(), x, y, color, shadow);
            graphics.disableScissor();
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
            // The tooltip appears only in the console line. The page never shows it on hover, as
            // JEI does, and the same holds for slot tooltips.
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
            placed.add(widget);
        }

        @Override
        public IPlaceable<?> addRecipeArrowWidget() {
            ArrowWidget arrow = new ArrowWidget();
            placed.add(arrow);
            return arrow;
        }

        @Override
        public IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows) {
            ScrollGrid grid = new ScrollGrid(slots, columns, visibleRows);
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
            return String.join("; ", placed.stream().map(part -> part instanceof IRecipeWidget widget
                    ? widget.getClass().getSimpleName() + " at " + widget.getPosition().x() + "," + widget.getPosition().y() : String.valueOf(part)).toList());
        }
    }
}
