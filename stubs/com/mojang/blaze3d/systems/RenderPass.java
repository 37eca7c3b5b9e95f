// Stand-in for Blaze3D's RenderPass: the draw calls of one pass; nothing is drawn here.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;

public interface RenderPass extends AutoCloseable {
    void setPipeline(RenderPipeline pipeline);

    void setUniform(String name, GpuBufferSlice slice);

    void setVertexBuffer(int slot, GpuBuffer buffer);

    void draw(int firstVertex, int vertexCount);

    @Override
    void close();
}
