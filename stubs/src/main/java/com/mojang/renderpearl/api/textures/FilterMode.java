/*
 * Stand-in for Minecraft's FilterMode: how a texture is sampled between its pixels.
 */
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
