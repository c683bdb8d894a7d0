/*
 * Stand-in for Blaze3D's DefaultVertexFormat: the vertex formats the mods name.
 */
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat(List.of("Position"));

    private DefaultVertexFormat() {
    }
}
