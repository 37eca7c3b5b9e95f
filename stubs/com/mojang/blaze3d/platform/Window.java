// Stand-in for Blaze3D's Window: a fixed GUI-scaled size and a handle for GLFW calls.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    /**
     * Always 1 here; Blaze3D returns the real GLFW window pointer.
     */
    public long handle() {
        return 1L;
    }
}
