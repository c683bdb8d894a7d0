/*
 * Stand-in for Minecraft's GpuSampler: how a texture is sampled (its filter; edges are clamped).
 */
package com.mojang.blaze3d.textures;

import com.mojang.renderpearl.api.textures.FilterMode;

public record GpuSampler(FilterMode filter) {
}
