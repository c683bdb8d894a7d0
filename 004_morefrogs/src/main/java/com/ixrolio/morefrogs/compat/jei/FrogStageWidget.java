package com.ixrolio.morefrogs.compat.jei;

import com.ixrolio.morefrogs.compat.FrogDropRecipe;

import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.FrogRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.monster.cubemob.AbstractCubeMob;

import org.joml.Matrix3x2f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Animated JEI scene for one frog drop recipe: panel, ground, the frog and its prey. The frog eats the prey,
 * which then pops back in, in a repeating cycle.
 */
final class FrogStageWidget implements IRecipeWidget {

    static final int WIDTH = 96;
    static final int HEIGHT = 36;

    // Pixels per block.
    private static final float SCALE = 24f;

    private static final int GROUND_Y = 29;
    private static final float FROG_X = 24f;
    private static final float PREY_DISTANCE = 1.55f; // blocks ahead of the frog, center to center
    private static final float MOUTH_OFFSET = 0.3f; // blocks from the frog's center to the mouth

    private static final long CYCLE_MS = 3600L;
    private static final long SHOOT_MS = 1100L;
    private static final long GRAB_MS = 1267L;
    private static final long EAT_MS = 1400L;
    private static final long RESPAWN_MS = 2700L;
    private static final long POP_IN_MS = 250L;

    private static final int PANEL = 0xFF8B8B8B;
    private static final int PANEL_DARK = 0xFF373737;
    private static final int PANEL_LIGHT = 0xFFFFFFFF;
    private static final int GROUND = 0xFF6F7F5A;
    private static final int GROUND_EDGE = 0xFF566447;

    private final ScreenPosition position;
    private final FrogDropRecipe recipe;
    private final long offset;

    FrogStageWidget(FrogDropRecipe recipe, int x, int y) {
        this.recipe = recipe;
        this.position = new ScreenPosition(x, y);
        this.offset = Math.floorMod(recipe.hashCode(), CYCLE_MS);
    }

    @Override
    public ScreenPosition getPosition() {
        return position;
    }

    @Override
    public void drawWidget(GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        // Bevelled panel with a ground strip and a darker top edge.
        graphics.fill(0, 0, WIDTH, HEIGHT, PANEL);
        graphics.fill(0, 0, WIDTH - 1, 1, PANEL_DARK);
        graphics.fill(0, 0, 1, HEIGHT - 1, PANEL_DARK);
        graphics.fill(1, HEIGHT - 1, WIDTH, HEIGHT, PANEL_LIGHT);
        graphics.fill(WIDTH - 1, 1, WIDTH, HEIGHT, PANEL_LIGHT);
        graphics.fill(1, GROUND_Y, WIDTH - 1, HEIGHT - 1, GROUND);
        graphics.fill(1, GROUND_Y, WIDTH - 1, GROUND_Y + 1, GROUND_EDGE);

        Frog frog = JeiEntities.frog(recipe.frogType(), recipe.variant());
        LivingEntity prey = JeiEntities.get(recipe.victim());
        if (frog == null) return;

        // Entities are drawn in screen coordinates, so take the widget's origin from the pose translation
        // and clip to the inside of the panel border.
        Matrix3x2f pose = graphics.pose();
        int x0 = Mth.floor(pose.m20()) + 1;
        int y0 = Mth.floor(pose.m21()) + 1;
        int x1 = x0 + WIDTH - 2;
        int y1 = y0 + HEIGHT - 2;

        // One tick is 50 ms; the age in ticks drives the entities' idle animations.
        long now = Util.getMillis();
        long t = Math.floorMod(now + offset, CYCLE_MS);
        float ageInTicks = now / 50f;

        drawFrog(graphics, frog, now, t, ageInTicks, x0, y0, x1, y1);
        if (prey != null) drawPrey(graphics, prey, t, ageInTicks, x0, y0, x1, y1);
    }

    private void drawFrog(GuiGraphicsExtractor graphics, Frog frog, long now, long t, float ageInTicks,
                          int x0, int y0, int x1, int y1) {
        EntityRenderState state = renderState(frog);
        if (!(state instanceof FrogRenderState frogState)) return;
        pose(frogState, 90f, ageInTicks);
        frogState.isSwimming = false;
        frogState.jumpAnimationState.stop();
        frogState.croakAnimationState.stop();
        frogState.swimIdleAnimationState.stop();
        if (t >= SHOOT_MS && t < SHOOT_MS + 500L) {
            frogState.tongueAnimationState.start(Mth.floor((now - (t - SHOOT_MS)) / 50f));
        } else {
            frogState.tongueAnimationState.stop();
        }
        submit(graphics, frogState, FROG_X, 1f, x0, y0, x1, y1);
    }

    private void drawPrey(GuiGraphicsExtractor graphics, LivingEntity prey, long t, float ageInTicks,
                          int x0, int y0, int x1, int y1) {
        float x = FROG_X + PREY_DISTANCE * SCALE;
        float size = 1f;
        if (t >= EAT_MS && t < RESPAWN_MS) return;
        if (t >= GRAB_MS && t < EAT_MS) {
            // The tongue pulls the prey into the mouth, shrinking it on the way.
            float p = (t - GRAB_MS) / (float) (EAT_MS - GRAB_MS);
            float eased = p * p;
            x = Mth.lerp(eased, x, FROG_X + MOUTH_OFFSET * SCALE);
            size = Mth.lerp(eased, 1f, 0.3f);
        } else if (t >= RESPAWN_MS && t < RESPAWN_MS + POP_IN_MS) {
            float p = (t - RESPAWN_MS) / (float) POP_IN_MS;
            size = 1f + 0.15f * Mth.sin(p * Mth.PI) - (1f - p) * (1f - p);
        }
        if (size <= 0f) return;
        EntityRenderState state = renderState(prey);
        if (!(state instanceof LivingEntityRenderState living)) return;
        pose(living, -90f, ageInTicks);
        if (living instanceof SlimeRenderState slime) slime.squish = 0f;
        submit(graphics, living, x, size, x0, y0, x1, y1);
    }

    // Puts the entity in a still pose facing the given way.
    private static void pose(LivingEntityRenderState state, float facing, float ageInTicks) {
        state.bodyRot = facing;
        state.yRot = 0f;
        state.xRot = 0f;
        state.walkAnimationPos = 0f;
        state.walkAnimationSpeed = 0f;
        state.ageInTicks = ageInTicks;
        // Undo the entity's own scale so it is drawn at its base size.
        state.boundingBoxWidth /= state.scale;
        state.boundingBoxHeight /= state.scale;
        state.scale = 1f;
    }

    private static void submit(GuiGraphicsExtractor graphics, EntityRenderState state, float centerX, float size,
                               int x0, int y0, int x1, int y1) {
        float halfWidth = (x1 - x0) / 2f;
        float halfHeight = (y1 - y0) / 2f;
        // Flip the model upright for the GUI and tilt it slightly towards the viewer.
        Vector3f translation = new Vector3f((centerX - 1f - halfWidth) / (SCALE * size),
                (GROUND_Y - 1f - halfHeight) / (SCALE * size), 0f);
        Quaternionf rotation = new Quaternionf().rotateZ(Mth.PI).rotateX(-Mth.PI / 15f);
        graphics.entity(state, SCALE * size, translation, rotation, null, x0, y0, x1, y1);
    }

    private static EntityRenderState renderState(LivingEntity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderState state = dispatcher.getRenderer(entity).createRenderState(entity, 1f);
        state.shadowPieces.clear();
        // No glowing outline.
        state.outlineColor = 0;
        return state;
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, double mouseX, double mouseY) {
        if (mouseX < 0.0 || mouseY < 0.0 || mouseX >= WIDTH || mouseY >= HEIGHT) return;
        // The left part of the stage shows the frog, the rest the prey.
        if (mouseX < 43.2f) {
            tooltip.add(recipe.variantName());
            if (recipe.frogType() != EntityTypes.FROG) {
                tooltip.add(recipe.frogType().getDescription().copy().withStyle(ChatFormatting.GRAY));
            }
        } else {
            tooltip.add(recipe.victim().getDescription());
            // Cube mobs are shown at their smallest size.
            if (JeiEntities.get(recipe.victim()) instanceof AbstractCubeMob) {
                tooltip.add(Component.translatable("jei.morefrogs.frog_drops.smallest").withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
