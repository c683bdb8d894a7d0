/*
 * Stand-in for RenderPearl's RenderPipeline: how a kind of geometry is drawn, as its builder was told.
 * The stand-in renderer compiles no shaders and binds nothing, so of what the builder is told it keeps
 * only the pipeline's id and its two shaders.
 */
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Builder builder;

    private RenderPipeline(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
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

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withBindGroupLayout(String layout) {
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
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
