/*
 * Stand-in for RenderPearl's RenderPipeline: how a kind of geometry is drawn (its shaders, bind
 * groups, vertex layout and states), as its builder was told.
 */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Builder builder;

    private RenderPipeline(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return builder.location;
    }

    public Identifier getVertexShader() {
        return builder.vertexShader;
    }

    public Identifier getFragmentShader() {
        return builder.fragmentShader;
    }

    @Override
    public String toString() {
        return "RenderPipeline{" + builder.location + "}";
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<String> bindGroupLayouts = new ArrayList<>();
        private final Map<String, Integer> shaderDefines = new LinkedHashMap<>();
        private final Map<Integer, VertexFormat> vertexBindings = new LinkedHashMap<>();
        private PrimitiveTopology primitiveTopology;
        private ColorTargetState colorTargetState;
        private DepthStencilState depthStencilState;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withBindGroupLayout(String layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String name, int value) {
            shaderDefines.put(name, value);
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            vertexBindings.put(binding, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
