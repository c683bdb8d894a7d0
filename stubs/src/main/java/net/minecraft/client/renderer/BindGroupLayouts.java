/*
 * Stand-in for Minecraft's BindGroupLayouts: the groups of shader inputs the mods' pipelines bind,
 * by name.
 */
package net.minecraft.client.renderer;

public final class BindGroupLayouts {
    public static final String GLOBALS = "Globals";
    public static final String PROJECTION = "Projection";
    public static final String DYNAMIC_TRANSFORMS = "DynamicTransforms";
    public static final String FOG = "Fog";
    public static final String SAMPLER0_SAMPLER1 = "Sampler0Sampler1";

    private BindGroupLayouts() {
    }
}
