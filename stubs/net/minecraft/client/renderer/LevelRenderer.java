// Stand-in for Minecraft's LevelRenderer: extracts the level's render state for a frame (clouds are
// vanilla white; nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
    public static final int VANILLA_CLOUD_COLOR = 0xFFFFFFFF;

    private final LevelRenderState levelRenderState = new LevelRenderState();

    public void extractLevel(DeltaTracker deltaTracker, Camera camera, float partialTick) {
        // Always white here; Minecraft takes the cloud color from the level.
        levelRenderState.cloudColor = VANILLA_CLOUD_COLOR;
        levelRenderState.cameraRenderState.x = camera.position().x;
        levelRenderState.cameraRenderState.y = camera.position().y;
        levelRenderState.cameraRenderState.z = camera.position().z;
    }

    /** Stand-in: the state extracted by the last frame. */
    public LevelRenderState levelRenderState() {
        return levelRenderState;
    }
}
