/*
 * Stand-in for Minecraft's SpecialModelRenderer: an item model drawn by code rather than from a
 * model file; item model files name its Unbaked form by id.
 */
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    /** Every point the model reaches, for its bounds. */
    void getExtents(Consumer<Vector3fc> output);

    interface Unbaked {
        @Nullable SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    /** What models are baked with. */
    interface BakingContext {
    }
}
