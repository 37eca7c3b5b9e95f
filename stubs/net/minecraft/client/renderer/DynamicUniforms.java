// Stand-in for Minecraft's DynamicUniforms: per-draw transform uniforms written into a GPU buffer (no GPU here).
package net.minecraft.client.renderer;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class DynamicUniforms {
    private static final int TRANSFORM_SIZE = 160;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset, Matrix4fc textureMatrix) {
        // All arguments are ignored.
        return new GpuBufferSlice(new GpuBuffer(TRANSFORM_SIZE), 0, TRANSFORM_SIZE);
    }
}
