// Stand-in for Blaze3D's BufferBuilder: collects vertices into a MeshData (positions and colours are
// not kept, only their count).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        // The colour is ignored, and addVertex only counts the vertex, so no vertex data is kept,
        // unlike Minecraft's builder, which writes both into its buffer.
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        // The buffer only has the right size and holds none of the vertex data, whereas
        // Minecraft's builder returns the bytes it wrote.
        return new MeshData(ByteBuffer.allocate(vertices * format.getVertexSize()),
                new MeshData.DrawState(format, vertices, mode));
    }
}
