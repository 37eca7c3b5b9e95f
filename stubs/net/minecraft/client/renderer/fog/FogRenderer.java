// Stand-in for Minecraft's FogRenderer: builds each frame's fog from the camera and level (plain daytime
// air fog here; the client mixins tint it).
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    public static final int VANILLA_AIR_FOG = 0xFFC0D8FF;

    public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker, float partialTicks, ClientLevel level) {
        // The camera, level and ticks are ignored here; the game's fog changes with them.
        FogData fog = new FogData();
        fog.color.set(((VANILLA_AIR_FOG >> 16) & 0xFF) / 255.0F, ((VANILLA_AIR_FOG >> 8) & 0xFF) / 255.0F,
                (VANILLA_AIR_FOG & 0xFF) / 255.0F, 1.0F);
        fog.renderDistanceEnd = renderDistanceChunks * 16.0F;
        fog.renderDistanceStart = fog.renderDistanceEnd - 16.0F;
        fog.environmentalStart = 0.0F;
        fog.environmentalEnd = fog.renderDistanceEnd;
        return fog;
    }
}
