// Stand-in for Blaze3D's GpuTextureView: a view of a GPU texture (no GPU here).
package com.mojang.blaze3d.textures;

public class GpuTextureView {
}
