// Stand-in for Blaze3D's VertexFormat: a vertex layout; uploads make GPU buffers of the data's size.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import com.mojang.blaze3d.buffers.GpuBuffer;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public GpuBuffer uploadImmediateVertexBuffer(ByteBuffer data) {
        return new GpuBuffer(data.remaining());
    }

    public enum Mode {
        LINES,
        TRIANGLES,
        TRIANGLE_STRIP,
        TRIANGLE_FAN,
        QUADS
    }
}
