// Stand-in for Blaze3D's RenderSystem: the device, uniforms and matrices of the renderer (no-op here).
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

import net.minecraft.client.renderer.DynamicUniforms;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    /**
     * This matrix is never changed in this stub, so callers always get the identity, unlike
     * Blaze3D, which tracks a changing model-view matrix.
     */
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }

    /**
     * This stub binds nothing to the pass, whereas Blaze3D binds its default uniform buffers here.
     */
    public static void bindDefaultUniforms(RenderPass pass) {
    }
}
