// Stand-in for Minecraft's LevelRenderState: what the level renderer extracted for this frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public int cloudColor;
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
