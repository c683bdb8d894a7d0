/*
 * Stand-in for Minecraft's GlslCompiler: turns GLSL shader source into SPIR-V. The stand-in has no GPU
 * and draws with Java2D, so it compiles nothing and says so.
 */
package com.mojang.renderpearl.frontend.shaders;

public final class GlslCompiler {
    public byte[] compileToSpv(String source, String name) {
        throw new UnsupportedOperationException("The stand-in has no GPU, so the shader " + name + " isn't compiled");
    }
}
