// Stand-in for Blaze3D's GpuBuffer: a GPU-side buffer (no GPU here; it only knows its size).
package com.mojang.blaze3d.buffers;

public class GpuBuffer {
    private final int size;

    public GpuBuffer(int size) {
        this.size = size;
    }
}
