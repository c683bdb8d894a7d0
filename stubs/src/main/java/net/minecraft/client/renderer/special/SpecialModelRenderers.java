/*
 * Stand-in for Minecraft's SpecialModelRenderers: which Unbaked form each special model id names.
 */
package net.minecraft.client.renderer.special;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;

public final class SpecialModelRenderers {
    public static final BiMap<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> ID_MAPPER = Maps.synchronizedBiMap(HashBiMap.create());

    private SpecialModelRenderers() {
    }
}
