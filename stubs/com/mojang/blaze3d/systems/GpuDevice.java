// Stand-in for Blaze3D's GpuDevice: the graphics device (no GPU here).
package com.mojang.blaze3d.systems;

public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }
}
