// Stand-in for Blaze3D's CommandEncoder: opens render passes that draw nothing.
package com.mojang.blaze3d.systems;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;

public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor,
            GpuTextureView depthTexture, OptionalDouble clearDepth) {
        // Every method of the pass returned here has an empty body, so nothing is drawn into
        // either texture, unlike Blaze3D, whose render pass sends its pipeline, uniforms and draws
        // to the GPU.
        return new RenderPass() {
            @Override
            public void setPipeline(RenderPipeline pipeline) {
            }

            @Override
            public void setUniform(String name, GpuBufferSlice slice) {
            }

            @Override
            public void setVertexBuffer(int slot, GpuBuffer buffer) {
            }

            @Override
            public void draw(int firstVertex, int vertexCount) {
            }

            @Override
            public void close() {
            }
        };
    }
}
