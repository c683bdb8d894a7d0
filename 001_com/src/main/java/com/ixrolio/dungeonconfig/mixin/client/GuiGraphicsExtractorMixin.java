/*
 * Tracks the clip region that nested GUI scissors actually leave, so other code can read it
 * through GuiAccess. Each enableScissor pushes its rectangle after applying the current pose and
 * clipping it to the one below; each disableScissor pops one. The stack belongs to one graphics
 * instance and only stays accurate while enables and disables are paired.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.client.ui.GuiAccess;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives {@link GuiAccess#dungeonconfig$scissor()} something to return, by keeping its own stack of the scissor
 * rectangles pushed through {@code enableScissor} and popped through {@code disableScissor}.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin implements GuiAccess {

    @Shadow
    @Final
    private GuiRenderState guiRenderState;

    @Shadow
    @Final
    private Matrix3x2fStack pose;

    @Unique
    private final Deque<ScreenRectangle> dungeonconfig$scissors = new ArrayDeque<>();

    @Shadow
    public abstract int guiWidth();

    @Shadow
    public abstract int guiHeight();

    @Override
    public GuiRenderState dungeonconfig$renderState() {
        return guiRenderState;
    }

    @Override
    @Nullable
    public ScreenRectangle dungeonconfig$scissor() {
        // Returns null when no scissor is pushed.
        return dungeonconfig$scissors.peekLast();
    }

    @Inject(method = "enableScissor", at = @At("HEAD"))
    private void dungeonconfig$pushScissor(int x0, int y0, int x1, int y1, CallbackInfo ci) {
        // Turns the two corners into x, y, width and height: corners (10, 20) and (50, 60) give a
        // 40 by 40 rectangle at (10, 20), before the pose is applied.
        ScreenRectangle rect = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
        ScreenRectangle last = dungeonconfig$scissors.peekLast();
        if (last == null) {
            // With nothing pushed, the full GUI area is the outer bound.
            last = new ScreenRectangle(0, 0, guiWidth(), guiHeight());
        }
        ScreenRectangle both = rect.intersection(last);
        // Nesting only narrows the region: inside (0, 0, 30, 30) the example above becomes (10,
        // 20, 20, 10). Disjoint rectangles push an empty rectangle instead of null, so the
        // matching pop still lines up.
        rect = both != null ? both : ScreenRectangle.empty();
        dungeonconfig$scissors.addLast(rect);
    }

    @Inject(method = "disableScissor", at = @At("HEAD"))
    private void dungeonconfig$popScissor(CallbackInfo ci) {
        // pollLast returns null on an empty deque, so an unmatched disable does not throw.
        dungeonconfig$scissors.pollLast();
    }
}
