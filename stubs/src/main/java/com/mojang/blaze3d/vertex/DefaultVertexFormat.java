/*
 * Stand-in for Blaze3D's DefaultVertexFormat: the vertex formats the mods name.
 */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
